/**
 * Callbacks from the printer list to its owner.
 */
public interface ListCallbackInt
{
        // Call this function to set the visibility of the delete printer Menu

        public void SetSelectedCount(int count);

	// Callback to respond to printerlist mouse-double-clicked event


	public void MouseDoubleClicked();
}
