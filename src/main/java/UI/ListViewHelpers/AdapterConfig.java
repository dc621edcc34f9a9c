/*
 * Holds one per-adapter option, whether items use an image, set through SetUseImage.
 */
package UI.ListViewHelpers;

public class AdapterConfig {
    protected boolean UseImage;

    public void SetUseImage(boolean UseImage) {
        this.UseImage = UseImage;
    }
}
