package plugin.main.event;

/**
 * Upload answer: the stored file's path, or null when the upload failed.
 */
public class SaveImageEvent {
    /**
     * Test for null before treating path as a stored file.
     */
    public String path;

    @Override
    public String toString() {
        return "SaveImageEvent{" + "path='" + path + '\'' + '}';
    }
}
