// Plain stand-in for the device camera that reads a page: it "photographs" the page file that the
// setting names (System property "poemify.camera.page", else env POEMIFY_CAMERA_PAGE) and reads its
// text. With no page set there is no camera: readPage() answers null.
package stubs.camera;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class PageCamera {

    private PageCamera() {}

    /** The text of the page in front of the camera, or null when there is no camera (no page set or readable). */
    public static String readPage() {
        String page = System.getProperty("poemify.camera.page");
        if (page == null || page.isEmpty()) page = System.getenv("POEMIFY_CAMERA_PAGE");
        if (page == null || page.isEmpty()) return null;
        try {
            return new String(Files.readAllBytes(Paths.get(page)), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
