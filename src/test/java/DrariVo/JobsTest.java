package DrariVo;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program's jobs, driven through its own main, buttons, dialogs, tree and panels, in the order a
 * user takes them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {

    static Window main;

    @Test
    @Order(1)
    void startShowsTheMainWindowWithItsButtonBar() {
        LesionVolume43_Version1p0_2.main(new String[0]);
        main = Gui.waitForWindow("SectionToVolume");
        for (String text : new String[] {"New Project", "Save Project", "Open Project", "Zoom In", "Zoom Out",
                "- Line Width", "+ Line Width", "Black lines", "White lines", "Help", "About"}) {
            assertNotNull(Gui.button(main, text), text);
            assertTrue(Gui.onEdt(() -> Gui.button(main, text).isShowing()), text);
        }
    }
}
