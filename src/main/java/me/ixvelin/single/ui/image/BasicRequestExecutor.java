package me.ixvelin.single.ui.image;

/**
 * The plain executor: runs requests as DefaultHttpExecutor does.
 */
public class BasicRequestExecutor extends DefaultHttpExecutor {
}
