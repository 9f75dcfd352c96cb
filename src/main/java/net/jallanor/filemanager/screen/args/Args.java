/*
 * Declares Args, an empty public class with no fields or methods.
 */
package net.jallanor.filemanager.screen.args;

public class Args {

}
