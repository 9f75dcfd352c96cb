package net.jallanor.util.screen;

/**
 * A screen with no view and no behaviour.
 */
public class NonScreen extends BaseScreen {
}
