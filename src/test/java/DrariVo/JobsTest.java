/*
 * Drives the program end to end through its main entry point, its buttons, dialogs, tree and
 * panels. makeInput builds synthetic section images, a gray conversion image and save folders in a
 * fresh temporary directory; the ordered tests then run the wizard over them and check what the
 * tables, panels and files show. The static fields carry the window, the frame and the paths from
 * one test to the next, so the tests only pass in @Order sequence: each later one reads values
 * that earlier ones set or changed. Helpers route every read and action on Swing state through
 * Gui, so it runs on the event thread, and poll with waitFor wherever the program's work may
 * finish later. The last test runs this class's main in a child JVM to check what closing the
 * window does.
 */
package DrariVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program's jobs, driven through its own main, buttons, dialogs, tree and panels, in the order a
 * user takes them. All tests after the wizard share the project it builds.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {

    /**
     * Size in pixels of every generated image; painted, at and the zoom checks scale these by the
     * zoom percent.
     */
    static final int W = 160;
    static final int H = 120;
    /**
     * File names written into each subject folder; the tree, the tables and the clipboard rows are
     * expected in this order.
     */
    static final String[] SECTIONS = {"Sec01.png", "Sec02.png", "Sec03.png"};

    /**
     * Static because JUnit 5 makes a new test instance per method by default, and the tests must
     * share the paths set by makeInput and the window found by the first test.
     */
    static File project;
    static File save;
    static File full;
    static File conversion;
    static File notes;
    /**
     * Set by the first test, or by main in the child JVM, and used by almost every helper.
     */
    static Window main;
    static LesionVolume43_Version1p0_2 frame;

    /** White background, a magenta ellipse of tissue and a small white hole in it (a ventricle). */
    static void section(File file, int radiusX, int radiusY) throws Exception {
        // The ellipse is centred at (80, 60); for radii 40 and 30 it spans x 40 to 120 and y 30 to
        // 90, which the conversion and outline coordinates in later tests fall on or inside.
        BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, W, H);
        g.setColor(new Color(200, 40, 180));
        g.fillOval(W / 2 - radiusX, H / 2 - radiusY, 2 * radiusX, 2 * radiusY);
        g.setColor(Color.WHITE);
        // The hole is always the same 12 by 12 square around the centre, x 74 to 86 and y 54 to
        // 66, whatever the ellipse size.
        g.fillOval(W / 2 - 6, H / 2 - 6, 12, 12);
        g.dispose();
        ImageIO.write(image, "png", file);
    }

    @BeforeAll
    static void makeInput() throws Exception {
        // A new directory each run, so the save folder starts empty, which the wizard's second
        // step requires.
        File dir = Files.createTempDirectory("sectiontovolume").toFile();
        project = new File(dir, "project");
        // Created in name order; the file system may list them in another one.
        for (String subject : new String[] {"RatA", "RatB"}) {
            File folder = new File(project, subject);
            folder.mkdirs();
            for (int i = 0; i < SECTIONS.length; i++) {
                // Radii grow with the index, 40×30, 50×38 and 60×46, so the tissue area grows from
                // Sec01 to Sec03; the results test checks exactly that.
                section(new File(folder, SECTIONS[i]), 40 + 10 * i, 30 + 8 * i);
            }
        }
        // A non-image file inside a subject folder; the wizard is still expected to detect six
        // sections, and step three rejects this file as a conversion image.
        notes = new File(project, "RatA/notes.txt");
        Files.writeString(notes.toPath(), "not an image");
        conversion = new File(dir, "conversion.png");
        BufferedImage gray = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = gray.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, W, H);
        g.dispose();
        ImageIO.write(gray, "png", conversion);
        save = new File(dir, "save");
        save.mkdirs();
        // Holds a file, so the wizard's save step must report it as not empty and keep Next
        // disabled.
        full = new File(dir, "full");
        full.mkdirs();
        Files.writeString(new File(full, "old.txt").toPath(), "old");
    }

    // ---------------------------------------------------------------- helpers

    static AbstractButton button(Window window, String text) {
        // Polls because the button may be added to the window only after the previous step
        // finishes.
        return Gui.waitFor(text, () -> Gui.button(window, text));
    }

    /** Answers the file chooser that the click opens with this file. */
    static void choose(AbstractButton opener, File file) {
        // Clicked later because the chooser may be modal; a doClick here on the event thread would
        // block until the dialog closed, and the test could never answer it.
        Gui.clickLater(opener);
        JFileChooser chooser = Gui.waitFor("file chooser", () -> {
            for (Window w : Window.getWindows()) {
                // Searches every showing window, not one title, so it works for whatever dialog
                // holds the chooser.
                JFileChooser fc = w.isShowing() ? Gui.find(w, JFileChooser.class, c -> true) : null;
                if (fc != null) {
                    return fc;
                }
            }
            return null;
        });
        Gui.run(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static void waitForText(Window window, String text) {
        Gui.waitFor("label " + text, () -> {
            // Needs both an exact text match and isShowing, so a label that exists but is hidden
            // keeps the poll going.
            JLabel label = Gui.find(window, JLabel.class, l -> text.equals(l.getText()));
            return label != null && label.isShowing();
        });
    }

    static void enter(JTextField field, String text) {
        Gui.run(() -> {
            field.setText(text);
            // postActionEvent fires the field's action listeners as pressing Enter would; setText
            // alone does not.
            field.postActionEvent();
        });
    }

    static String helpText() {
        return Gui.waitFor("help text", () -> {
            Window help = Gui.window("Help");
            // Returns null until a window titled Help shows, then the text of its first text area.
            return help == null ? null : Gui.find(help, JTextArea.class, a -> true).getText();
        });
    }

    static JTree tree() {
        return Gui.onEdt(() -> Gui.find(main, JTree.class, t -> true));
    }

    /** The panel shown in the right pane. */
    static Container right() {
        // Reads the program's static right scroll pane, so it always gives whatever panel the last
        // tree selection put there.
        return Gui.onEdt(() -> (Container) LesionVolume43_Version1p0_2.rightScrollPane.getViewport().getView());
    }

    static JTextField field(Container root, int index) {
        // Index counts fields in component tree order, as Gui.all lists them.
        return Gui.onEdt(() -> Gui.all(root, JTextField.class).get(index));
    }

    static String label(Container root, int index) {
        return Gui.onEdt(() -> Gui.all(root, JLabel.class).get(index).getText());
    }

    static boolean shows(Container root, String text) {
        return Gui.onEdt(() -> Gui.find(root, JLabel.class, l -> text.equals(l.getText())) != null);
    }

    /** What the panel paints, as an image. */
    static BufferedImage painted(Component panel) {
        return Gui.onEdt(() -> {
            // At zoom 100 the image is 460 by 370 pixels: room for one scaled image width plus
            // 300, and three scaled image heights plus 10.
            BufferedImage image = new BufferedImage(W * zoom() / 100 + 300, 3 * H * zoom() / 100 + 10,
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            panel.paint(g);
            g.dispose();
            return image;
        });
    }

    /** Selects the tree node at this path of names below the root. */
    static void select(String... names) {
        Gui.run(() -> {
            JTree tree = tree();
            TreePath path = new TreePath(tree.getModel().getRoot());
            for (String name : names) {
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) path.getLastPathComponent();
                DefaultMutableTreeNode match = null;
                // Keeps the last child with the name; with no match, assertNotNull fails and
                // reports the missing name.
                for (Enumeration<?> e = parent.children(); e.hasMoreElements();) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
                    if (name.equals(String.valueOf(child))) {
                        match = child;
                    }
                }
                assertNotNull(match, name);
                path = path.pathByAddingChild(match);
            }
            // Selecting the path fires the tree's selection listeners, which swap the middle and
            // right panels; reselecting the same path fires nothing, which is why some tests
            // select another node first.
            tree.setSelectionPath(path);
        });
    }

    static List<String> children(String subject) {
        return Gui.onEdt(() -> {
            List<String> names = new ArrayList<>();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree().getModel().getRoot();
            for (Enumeration<?> e = root.children(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                // A null subject lists the root's children; any other value lists the sections
                // below the node of that name.
                if (subject == null) {
                    names.add(String.valueOf(node));
                } else if (subject.equals(String.valueOf(node))) {
                    for (Enumeration<?> s = node.children(); s.hasMoreElements();) {
                        names.add(String.valueOf(s.nextElement()));
                    }
                }
            }
            return names;
        });
    }

    static JTable table() {
        // Polls for a showing table, since the table of the panel just selected may appear only
        // after the swap.
        return Gui.waitFor("results table", () -> Gui.find(main, JTable.class, JTable::isShowing));
    }

    static double cell(JTable table, int row, String column) {
        // The column is found by its header name, so column order changes do not matter; an
        // unknown name makes getColumnIndex throw IllegalArgumentException.
        return Gui.onEdt(() -> ((Number) table.getValueAt(row, table.getColumnModel().getColumnIndex(column)))
                .doubleValue());
    }

    /** The value shown in Section Results for a section's row (rows follow RatA, then RatB). */
    static double sectionResult(int row, String column) {
        // Leaves Subject Results selected, so callers know which node is selected afterwards.
        select("Section Results");
        double value = cell(table(), row, column);
        select("Subject Results");
        return value;
    }

    static Component view() {
        return Gui.onEdt(() -> LesionVolume43_Version1p0_2.middleScrollPane.getViewport().getView());
    }

    static int zoom() {
        return Gui.onEdt(() -> frame.myProjectData.zoomFactor);
    }

    /** The panel coordinate that the panels map back onto this image coordinate at the current zoom. */
    static int at(int imageCoordinate) {
        // Inverts the mapping 100 * p / zoom with integer division. At zoom 110 and coordinate 31,
        // p starts at 34, which maps to 30, so it steps to 35, which maps to 31. Below zoom 100
        // some coordinates cannot be hit: at zoom 50 every p maps to an even number, so 31 fails
        // the assertion.
        int zoom = zoom();
        int p = imageCoordinate * zoom / 100;
        while (100 * p / zoom < imageCoordinate) {
            p++;
        }
        assertEquals(imageCoordinate, 100 * p / zoom, "zoom " + zoom + " cannot reach " + imageCoordinate);
        return p;
    }

    static void mouse(Component panel, int id, int button, int x, int y) {
        // Only drags carry BUTTON1_DOWN_MASK, so listeners that check for a held left button
        // accept them; clicks carry the given button and a click count of 1.
        Gui.run(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, button)));
    }

    static void click(Component panel, int button, int x, int y) {
        mouse(panel, MouseEvent.MOUSE_CLICKED, button, x, y);
    }

    static void drag(Component panel, int x, int y) {
        mouse(panel, MouseEvent.MOUSE_DRAGGED, MouseEvent.NOBUTTON, x, y);
    }

    static void key(int keyCode) {
        // Hands a KEY_PRESSED with main as source to Swing's key binding processing, as if the key
        // were pressed in the main window.
        Gui.run(() -> SwingUtilities.processKeyBindings(new KeyEvent(main, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, keyCode, (char) keyCode)));
    }

    static void press(String text) {
        // Finds the button anywhere in the main window, right pane included, and clicks it on the
        // event thread, so its listeners have run when press returns.
        Gui.run(() -> Gui.button(main, text).doClick());
    }

    /** What the error window has shown so far. */
    static String errors() {
        // The error dialog's accumulated text; tests check it with contains, so earlier messages
        // do not get in the way.
        return Gui.onEdt(() -> frame.errorDialog.errorText);
    }

    /** Moves a section's saved image away, as if it had been deleted; restore puts it back. */
    static File removeImage(int subject, int section) {
        // Indices are zero based, so (1, 1) is RatB's Sec02. Every removal renames to the same
        // name, so only one image can be away at a time.
        File image = new File(save, subject + "." + section + ".OriginalImage");
        assertTrue(image.renameTo(new File(save, "away")));
        return image;
    }

    static void restore(File image) {
        assertTrue(new File(save, "away").renameTo(image));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    @Order(1)
    void startShowsTheMainWindowWithItsButtonBar() {
        // Starts the program in this JVM, so the tests can read its static frame and scroll panes
        // directly.
        LesionVolume43_Version1p0_2.main(new String[0]);
        main = Gui.waitForWindow("SectionToVolume");
        frame = LesionVolume43_Version1p0_2.frame;
        for (String text : new String[] {"New Project", "Save Project", "Open Project", "Zoom In", "Zoom Out",
                "- Line Width", "+ Line Width", "Black lines", "White lines", "Help", "About"}) {
            assertNotNull(Gui.button(main, text), text);
            assertTrue(Gui.onEdt(() -> Gui.button(main, text).isShowing()), text);
        }
    }

    @Test
    @Order(2)
    void newProjectWizardBuildsTheProject() throws Exception {
        // Clicked later for the same reason as choose: each wizard window may block the event
        // thread while it shows.
        Gui.clickLater(Gui.button(main, "New Project"));
        Window one = Gui.waitForWindow("Choose source images");
        Gui.run(() -> Gui.button(one, "Help").doClick());
        assertTrue(helpText().startsWith("LOCATE SOURCE IMAGES"));
        choose(button(one, "Select project folder"), project);
        waitForText(one, "Status: Ok to proceed");
        // Gui.label matches by prefix, so these only fail if no label starts with the text.
        assertNotNull(Gui.label(one, "Detected Subjects: 2"));
        assertNotNull(Gui.label(one, "Detected Sections: 6"));

        Gui.clickLater(button(one, "Next"));
        Window two = Gui.waitForWindow("Choose save location");
        Gui.run(() -> Gui.button(two, "Help").doClick());
        assertTrue(helpText().startsWith("CHOOSE WHERE TO SAVE PROJECT"));
        choose(button(two, "Select save folder"), full);
        waitForText(two, "Status: Folder is not empty");
        // The full folder must leave Next disabled; choosing the empty save folder next enables it
        // again.
        assertFalse(Gui.onEdt(() -> Gui.button(two, "Next").isEnabled()));
        choose(button(two, "Select save folder"), save);
        waitForText(two, "Status: Ok to proceed");

        Gui.clickLater(button(two, "Next"));
        Window three = Gui.waitForWindow("Choose conversion image");
        Gui.run(() -> Gui.button(three, "Help").doClick());
        assertTrue(helpText().startsWith("CHOOSE CONVERSION IMAGE"));
        choose(button(three, "Select Conversion Image"), notes);
        waitForText(three, "Status: Could not read image format");
        choose(button(three, "Select Conversion Image"), conversion);
        waitForText(three, "Ok to proceed");

        Gui.clickLater(button(three, "Next"));
        Window four = Gui.waitForWindow("Enter bregma levels");
        Gui.run(() -> Gui.button(four, "Help").doClick());
        assertTrue(helpText().startsWith("ENTER LEVELS"));
        // The first level, the distance, then one field per level.
        List<JTextField> levels = Gui.onEdt(() -> Gui.all(four, JTextField.class));
        // The first level, the distance, and three level fields, one per section in a subject.
        assertEquals(5, levels.size());
        JTextField level1 = levels.get(2);
        Gui.run(() -> {
            level1.setText("abc");
            // The field is checked on key release, so the test sends one after setText, which
            // alone would not set off the check.
            level1.dispatchEvent(new KeyEvent(level1, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_C, 'c'));
        });
        waitForText(four, "A non-number entered");
        Gui.run(() -> {
            levels.get(0).setText("1");
            levels.get(1).setText("0.5");
            // First level 1 and distance 0.5 give 1.0, 1.5 and 2.0, the texts the loop below
            // expects.
            Gui.button(four, "Calculate levels").doClick();
        });
        waitForText(four, "Ok to proceed");
        for (int i = 0; i < 3; i++) {
            int index = i;
            assertEquals("" + (1.0 + 0.5 * i), Gui.onEdt(() -> levels.get(2 + index).getText()));
        }

        Gui.clickLater(button(four, "Next"));
        Window five = Gui.waitForWindow("Enter user defined areas");
        Gui.run(() -> Gui.button(five, "Help").doClick());
        assertTrue(helpText().startsWith("USER DEFINED AREAS"));
        JTextField count = field(five, 0);
        // Posted without waiting, as clickLater does, then polled until the second text field for
        // the one area appears.
        SwingUtilities.invokeLater(() -> {
            count.setText("1");
            count.postActionEvent();
        });
        Gui.waitFor("one area", () -> Gui.all(five, JTextField.class).size() == 2 && five.isShowing());
        Gui.run(() -> {
            Gui.all(five, JTextField.class).get(1).setText("Cortex");
            Gui.button(five, "Tissue").doClick();
        });
        Gui.clickLater(button(five, "Create project"));

        // The wizard is done when the project file exists, the main window shows again and the
        // tree lists RatB.
        Gui.waitFor("project data", () -> new File(save, "ProjectData.ser").exists() && main.isShowing()
                && children(null).contains("RatB"));
        assertTrue(new File(save, "ConversionImage").isFile());
        for (int subject = 0; subject < 2; subject++) {
            for (int section = 0; section < 3; section++) {
                assertTrue(new File(save, subject + "." + section + ".OriginalImage").isFile());
                assertTrue(new File(save, subject + "." + section + ".SectionData").isFile());
            }
        }
        // The four fixed nodes come first, then the subjects.
        assertEquals(List.of("Section Results", "Subject Results", "Tissue Detection", "Conversion Panel", "RatA",
                "RatB"), children(null));
        assertEquals(List.of(SECTIONS), children("RatA"));
        assertEquals(List.of(SECTIONS), children("RatB"));
    }

    @Test
    @Order(3)
    void sectionResultsListEverySectionAndCopyToTheClipboard() throws Exception {
        select("Section Results");
        JTable table = table();
        assertEquals(6, Gui.onEdt(table::getRowCount));
        // Seventeen columns, the last two from the one user defined area named Cortex in the
        // wizard.
        assertEquals(17, Gui.onEdt(table::getColumnCount));
        assertEquals("Cortex mm2", Gui.onEdt(() -> table.getColumnName(16)));
        for (int row = 0; row < 6; row++) {
            int r = row;
            assertEquals(row < 3 ? "RatA" : "RatB", Gui.onEdt(() -> table.getValueAt(r, 0)));
            assertEquals(SECTIONS[row % 3], Gui.onEdt(() -> table.getValueAt(r, 1)));
            // Row r belongs to section r % 3, so its level is 1.0 + 0.5 * (r % 3), as calculated
            // in the wizard.
            assertEquals(1.0 + 0.5 * (row % 3), cell(table, row, "Bregma"));
            assertTrue(cell(table, row, "Tissue Pixels") > 0);
            assertTrue(cell(table, row, "Ventricle pixels") > 0);
        }
        // Row 2 is RatA's Sec03, the largest ellipse.
        assertTrue(cell(table, 2, "Tissue Pixels") > cell(table, 0, "Tissue Pixels"));

        press("Copy to clipboard");
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        String[] lines = copied.split("\n");
        // A header line and one line per section.
        assertEquals(7, lines.length);
        assertTrue(lines[0].startsWith("Subject\tSection\tBregma\tTissue Pixels"));
        assertTrue(lines[0].endsWith("Cortex Pixels\tCortex mm2"));
        assertEquals(17, lines[4].split("\t").length);
        // Row 4 is RatB's first section, level 1.0.
        assertTrue(lines[4].startsWith("RatB\tSec01.png\t1.0\t"));
    }

    /** The trapezoid sum over neighbouring sections of the level distance times the mean area. */
    static double volume(int subject, String column) {
        // Uses the fixed 0.5 distance from the wizard. With areas 2, 3 and 4 the sum is 0.5 * 5 /
        // 2 + 0.5 * 7 / 2 = 3.0.
        select("Section Results");
        JTable table = table();
        double sum = 0;
        for (int row = 3 * subject; row < 3 * subject + 2; row++) {
            sum += 0.5 * (cell(table, row, column) + cell(table, row + 1, column)) / 2;
        }
        return sum;
    }

    @Test
    @Order(4)
    void subjectResultsIntegrateTheSectionsIntoVolumes() throws Exception {
        double[] expected = {volume(0, "Tissue mm2"), volume(1, "Tissue mm2")};
        select("Subject Results");
        JTable table = table();
        assertEquals(2, Gui.onEdt(table::getRowCount));
        for (int row = 0; row < 2; row++) {
            // Tolerance 0.01 leaves room for rounding of the shown areas; the clipboard value
            // below is compared to 1e-9.
            assertEquals(expected[row], cell(table, row, "Tissue Volume"), 0.01);
            assertTrue(cell(table, row, "Ventricle Volume") > 0);
        }
        press("Copy to clipboard");
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        String[] lines = copied.split("\n");
        assertEquals(3, lines.length);
        assertEquals("Subject\tTissue Volume\tTissue Volume Left\tTissue Volume Right\tVentricle Volume\t"
                + "Ventricle Volume Left\tVentricle Volume Right\tCortex", lines[0]);
        assertEquals(expected[1], Double.parseDouble(lines[2].split("\t")[1]), 1e-9);
    }

    @Test
    @Order(5)
    void tissueDetectionAppliesAThresholdToAllSections() {
        // RatB's Sec03 count at the starting threshold, used to check that setting 75 again brings
        // it back.
        double before = sectionResult(5, "Tissue Pixels");
        select("Tissue Detection");
        Container panel = right();
        JTextField color = field(panel, 0);
        // 150 is outside 0 to 100, so the panel must warn and disable Apply To All.
        enter(color, "150");
        assertTrue(shows(panel, "Use range 0-100"));
        assertFalse(Gui.onEdt(() -> Gui.button(panel, "Apply To All").isEnabled()));
        // At 60 the white background (color value 66) counts as tissue too.
        enter(color, "60");
        assertTrue(shows(panel, "60.0"));
        assertTrue(Gui.onEdt(() -> Gui.button(panel, "Apply To All").isEnabled()));
        // A section whose image is missing is reported and keeps its counts; the others go on.
        int kept = Gui.onEdt(() -> frame.myProjectData.numberOfTissuePixels[1][1]);
        File image = removeImage(1, 1);
        press("Apply To All");
        // The count expected when every counted pixel is tissue: 154 × 114 = 17556.
        int everything = (W - 6) * (H - 6);
        // Polls the first and last sections, RatA's Sec01 and RatB's Sec03, since Apply To All may
        // finish after press returns.
        Gui.waitFor("all sections reanalysed", () -> main.isShowing()
                && frame.myProjectData.numberOfTissuePixels[0][0] == everything
                && frame.myProjectData.numberOfTissuePixels[1][2] == everything);
        Gui.waitFor("error shown", () -> errors().contains(image.getPath()));
        assertEquals(kept, Gui.onEdt(() -> frame.myProjectData.numberOfTissuePixels[1][1]));
        restore(image);
        // Row 5 is RatB's Sec03, the same section as numberOfTissuePixels[1][2].
        assertEquals(everything, sectionResult(5, "Tissue Pixels"));
        // New sections start with a color threshold of 75.
        select("Tissue Detection");
        enter(color, "75");
        press("Apply To All");
        // Back at 75, the first section drops below the full count and the last one returns to its
        // first value.
        Gui.waitFor("all sections reanalysed", () -> main.isShowing()
                && frame.myProjectData.numberOfTissuePixels[0][0] < everything
                && frame.myProjectData.numberOfTissuePixels[1][2] == (int) before);

        select("Tissue Detection");
        assertTrue(shows(panel, "Sec01.png"));
        press("Next image");
        assertTrue(shows(panel, "Sec02.png"));
        press("Previous image");
        // The first Previous goes back to Sec01; the second goes before it, and the panel is
        // expected to wrap to the last subject's last section.
        press("Previous image");
        assertEquals(1, Gui.onEdt(() -> frame.tissueDetection_middlePanel.displaySubject));
        assertTrue(shows(panel, "Sec03.png"));
    }

    @Test
    @Order(6)
    void conversionSetsPixelsPerSquareMillimetre() {
        // RatA's Sec01 count, to check the mm2 value once the conversion is set.
        double pixels = sectionResult(0, "Tissue Pixels");
        select("Conversion Panel");
        Component panel = view();
        Container right = right();
        // The two clicks mark x 30 and x 130 on row 60, 100 pixels apart, which the panel shows as
        // 100.
        click(panel, MouseEvent.BUTTON1, at(30), at(60));
        click(panel, MouseEvent.BUTTON3, at(130), at(60));
        assertTrue(shows(right, "100"));
        enter(field(right, 0), "abc");
        assertTrue(shows(right, "Not a number"));
        // 100 pixels over 2 mm is 50 pixels per mm, so 50 squared gives the 2500 pixels per square
        // millimetre shown next.
        enter(field(right, 0), "2");
        press("Update Conversion");
        assertTrue(shows(right, "2500"));
        // Waits until the stored area of row 5, column 4 equals RatB's Sec03 count divided by
        // 2500, unrounded; Double.equals needs the exact value.
        Gui.waitFor("volumes recomputed", () -> main.isShowing()
                && frame.myProjectData.sectionResultsObject[5][4].equals(frame.myProjectData.numberOfTissuePixels[1][2]
                        / 2500.0));
        select("Section Results");
        assertTrue(shows(right(), "Conversion updated"));
        // The table shows the area rounded to two decimals: a count of 5000 gives 2.0.
        assertEquals(Math.round(100 * pixels / 2500) / 100.0, cell(table(), 0, "Tissue mm2"), 1e-9);
        double expected = volume(0, "Tissue mm2");
        select("Subject Results");
        assertEquals(expected, cell(table(), 0, "Tissue Volume"), 0.01);
    }

    @Test
    @Order(7)
    void subjectOverviewShowsTheSubjectsSections() {
        select("RatB");
        assertSame(frame.subject_middlePanel, view());
        assertEquals(1, Gui.onEdt(() -> frame.subject_middlePanel.subject));
        assertEquals(3, Gui.onEdt(() -> frame.subject_middlePanel.sectionsInSubject));
        assertTrue(shows(right(), "Subject overview"));

        // An image that cannot be read leaves its row empty, and the rows stay on their levels.
        File image = removeImage(1, 0);
        // Selecting another node first makes the RatB selection fire again, so the overview is
        // rebuilt without the image.
        select("RatA");
        select("RatB");
        assertEquals(3, Gui.onEdt(() -> frame.subject_middlePanel.sectionsInSubject));
        // The missing first image leaves a null slot, and the second image stays in slot 1 at full
        // height.
        assertNull(Gui.onEdt(() -> frame.subject_middlePanel.images[0]));
        assertEquals(H, Gui.onEdt(() -> frame.subject_middlePanel.images[1].getHeight()));
        assertTrue(errors().contains(image.getPath()));
        restore(image);
    }

    @Test
    @Order(8)
    void sectionViewChecksTheBregmaLevelOrder() {
        // The image is away when the section view first opens, so an error must be reported; it is
        // restored, and a different node is selected, before the view opens again.
        File image = removeImage(0, 1);
        select("RatA", "Sec02.png");
        assertSame(frame.section_middlePanel, view());
        assertTrue(errors().contains(image.getPath()));
        restore(image);
        select("Subject Results");
        select("RatA", "Sec02.png");
        assertSame(frame.section_middlePanel, view());
        Container panel = right();
        JTextField level = field(panel, 0);
        // Sec02's level from the wizard, 1.5.
        assertEquals("1.5", label(panel, 1));
        enter(level, "abc");
        assertTrue(shows(panel, "Not a number"));
        enter(level, "5");
        // 5 breaks the order 1.0, 5, 2.0, so the panel warns and Subject Results reports non
        // continuous levels.
        assertTrue(shows(panel, "Values must continously increase or decrease"));
        select("Subject Results");
        assertTrue(shows(right(), "Levels have to be continous"));
        assertEquals(5.0, sectionResult(1, "Bregma"));
        select("RatA", "Sec02.png");
        // Setting 1.5 again clears the message label and the Section Results warning.
        enter(level, "1.5");
        assertEquals("", label(panel, 2));
        select("Section Results");
        assertTrue(shows(right(), "All levels continous"));
        assertEquals(1.5, cell(table(), 1, "Bregma"));
    }

    /** The longest run of the marker colour in a row of the painted panel. */
    static int run(BufferedImage image, int y, int colour) {
        // Colours are masked to 24 bits because getRGB also returns the alpha byte.
        int longest = 0;
        int length = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            length = (image.getRGB(x, y) & 0xffffff) == colour ? length + 1 : 0;
            longest = Math.max(longest, length);
        }
        return longest;
    }

    @Test
    @Order(9)
    void adjustImageAddsAndRevertsTissue() {
        double before = sectionResult(0, "Tissue Pixels");
        select("RatA", "Sec01.png", "Adjust image");
        Component panel = view();
        assertSame(frame.adjustImage_middlePanel, panel);
        press("Add tissue");
        // The tests treat the editable image as lying one scaled image height below the panel's
        // top, so every y here is offset by it.
        int drawHeight = H * zoom() / 100;
        // Drags at x 74, 78, 82 and 86 on row 60 cross the ventricle hole, which is why its count
        // is expected to drop to 0.
        for (int x = 74; x <= 86; x += 4) {
            drag(panel, at(x), drawHeight + at(60));
        }
        select("Subject Results");
        double added = sectionResult(0, "Tissue Pixels");
        assertTrue(added > before, added + " > " + before);
        assertEquals(0, sectionResult(0, "Ventricle pixels"));

        select("RatA", "Sec01.png", "Adjust image");
        Container right = right();
        press("Revert To Original");
        enter(field(right, 0), "150");
        assertTrue(shows(right, "Use range 0-100"));
        press("- Draw Size");
        // Both clicks fall on white background left of the ellipse, so the painted magenta runs
        // come only from the two draw sizes.
        click(panel, MouseEvent.BUTTON1, at(20), drawHeight + at(20));
        press("+ Draw Size");
        click(panel, MouseEvent.BUTTON1, at(20), drawHeight + at(50));
        BufferedImage image = painted(panel);
        int small = run(image, drawHeight + at(20), 0xff00ff);
        int large = run(image, drawHeight + at(50), 0xff00ff);
        assertTrue(small > 0 && large > small, small + " < " + large);
        press("Revert To Original");
        select("Subject Results");
        // Revert To Original must give back the exact count from before the drags.
        assertEquals(before, sectionResult(0, "Tissue Pixels"));
    }

    @Test
    @Order(10)
    void leftRightBorderSplitsTheTissue() {
        select("RatA", "Sec03.png", "Set Left-Right Border");
        Component panel = view();
        assertSame(frame.lr_divideMiddlePanel, panel);
        // A vertical line down the middle, x 80, dragged every 5 rows and then to the last row
        // 119, followed by a right click at the centre.
        for (int y = 0; y < H; y += 5) {
            drag(panel, at(W / 2), at(y));
        }
        drag(panel, at(W / 2), at(H - 1));
        click(panel, MouseEvent.BUTTON3, at(W / 2), at(H / 2));
        select("Section Results");
        JTable table = table();
        double left = cell(table, 2, "Left Tissue Pixels");
        double right = cell(table, 2, "Right Tissue Pixels");
        assertTrue(left > 0 && right > 0, left + " " + right);
        // Every tissue pixel goes to one side or the other, so the two sides sum to the total.
        assertEquals(cell(table, 2, "Tissue Pixels"), left + right);
        assertTrue(cell(table, 2, "Left Ventricle Pixels") > 0 && cell(table, 2, "Right Ventricle Pixels") > 0);

        // The line buttons pressed over another section leave this section's split as it is.
        select("Subject Results");
        double rightVolume = cell(table(), 0, "Tissue Volume Right");
        select("RatA", "Sec01.png", "Adjust image");
        press("Black lines");
        select("Subject Results");
        assertEquals(rightVolume, cell(table(), 0, "Tissue Volume Right"));

        // Without its image, the view is not analysed again from the colours it shows.
        select("RatA", "Sec03.png", "Set Left-Right Border");
        // Subject 0, section 2 is RatA's Sec03, the section just split.
        File image = removeImage(0, 2);
        press("Update Section");
        select("Section Results");
        assertEquals(right, cell(table(), 2, "Right Tissue Pixels"));
        assertTrue(errors().contains(image.getPath()));
        restore(image);

        select("RatA", "Sec03.png", "Set Left-Right Border");
        press("Clear Lines");
        select("Section Results");
        // With the lines cleared, all tissue counts as left.
        assertEquals(0, cell(table(), 2, "Right Tissue Pixels"));
        assertEquals(cell(table(), 2, "Tissue Pixels"), cell(table(), 2, "Left Tissue Pixels"));
    }

    @Test
    @Order(11)
    void userDefinedAreaCountsTheOutlinedTissue() {
        select("RatA", "Sec02.png", "Cortex");
        Component panel = view();
        assertSame(frame.uda_middlePanel, panel);
        int drawHeight = H * zoom() / 100;
        // A closed rectangle from (40, 30) to (120, 90), the last corner repeating the first; it
        // lies inside Sec02's ellipse but also covers the ventricle hole, so its area must stay
        // below the tissue count.
        int[][] corners = {{40, 30}, {120, 30}, {120, 90}, {40, 90}, {40, 30}};
        for (int[] corner : corners) {
            drag(panel, at(corner[0]), drawHeight + at(corner[1]));
        }
        // The right click at (60, 50) falls inside the rectangle.
        click(panel, MouseEvent.BUTTON3, at(60), drawHeight + at(50));
        select("Subject Results");
        double area = sectionResult(1, "Cortex Pixels");
        assertTrue(area > 0 && area < sectionResult(1, "Tissue Pixels"), "" + area);
        assertTrue(cell(table(), 0, "Cortex") > 0);

        select("RatA", "Sec02.png", "Cortex");
        press("Clear Lines");
        select("Subject Results");
        assertEquals(0, sectionResult(1, "Cortex Pixels"));
        assertEquals(0, cell(table(), 0, "Cortex"));
    }

    /** The conversion line as painted: its colour, and how many rows it covers, at x = 80. */
    static int[] conversionLine() {
        // The conversion line from the conversion test runs along row 60, so the colour at (80,
        // 60) is the line's colour, and the matching rows in that column give its painted width.
        BufferedImage image = painted(view());
        int x = at(80);
        int colour = image.getRGB(x, at(60)) & 0xffffff;
        int rows = 0;
        for (int y = 0; y < H * zoom() / 100; y++) {
            if ((image.getRGB(x, y) & 0xffffff) == colour) {
                rows++;
            }
        }
        return new int[] {colour, rows};
    }

    @Test
    @Order(12)
    void zoomAndLineButtonsRedrawTheView() {
        select("Tissue Detection");
        select("Conversion Panel");
        int zoom = zoom();
        press("Zoom In");
        // Zoom In adds 10 percent; below, S takes 10 off and W adds 10.
        assertEquals(zoom + 10, zoom());
        Gui.waitFor("panel size", () -> view().getPreferredSize().width == W * (zoom + 10) / 100);
        key(KeyEvent.VK_S);
        key(KeyEvent.VK_S);
        assertEquals(zoom - 10, zoom());
        Gui.waitFor("panel size", () -> view().getPreferredSize().width == W * (zoom - 10) / 100);
        key(KeyEvent.VK_W);
        assertEquals(zoom, zoom());
        // Presses Zoom Out once per 10 percent; from 100 the zoom is expected to stop at 10, from
        // 95 at 5.
        for (int z = zoom; z > 0; z -= 10) {
            press("Zoom Out");
        }
        assertEquals(zoom % 10 == 0 ? 10 : zoom % 10, zoom());
        while (zoom() < zoom) {
            press("Zoom In");
        }
        assertEquals(zoom, zoom());

        press("White lines");
        // The line's colour follows the White lines and Black lines buttons.
        assertEquals(0xffffff, conversionLine()[0]);
        press("Black lines");
        assertEquals(0, conversionLine()[0]);
        int rows = conversionLine()[1];
        press("+ Line Width");
        assertTrue(conversionLine()[1] > rows);
        press("- Line Width");
        // - Line Width must undo + Line Width exactly.
        assertEquals(rows, conversionLine()[1]);
        assertEquals(Cursor.DEFAULT_CURSOR, Gui.onEdt(() -> LesionVolume43_Version1p0_2.middleScrollPane.getCursor().getType()));
    }

    @Test
    @Order(13)
    void keysDAndAMoveTheTreeSelection() {
        select("Subject Results");
        int row = Gui.onEdt(() -> tree().getLeadSelectionRow());
        // D moves the selection down one row; two presses of A then move it two rows up.
        key(KeyEvent.VK_D);
        assertEquals(row + 1, Gui.onEdt(() -> tree().getLeadSelectionRow()));
        assertEquals("Tissue Detection", Gui.onEdt(() -> String.valueOf(tree().getLastSelectedPathComponent())));
        key(KeyEvent.VK_A);
        key(KeyEvent.VK_A);
        assertEquals(row - 1, Gui.onEdt(() -> tree().getLeadSelectionRow()));
    }

    @Test
    @Order(14)
    void saveAndOpenKeepTheProject() throws Exception {
        select("Section Results");
        JTable table = table();
        // Every cell of the six section rows is kept to compare after the project is reopened.
        Object[][] before = Gui.onEdt(() -> {
            Object[][] values = new Object[6][17];
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 17; j++) {
                    values[i][j] = table.getValueAt(i, j);
                }
            }
            return values;
        });
        File data = new File(save, "ProjectData.ser");
        // Deleted first, so its existence afterwards proves Save Project wrote it.
        assertTrue(data.delete());
        press("Save Project");
        assertTrue(data.isFile());

        // A save folder that was moved away, and a folder chosen instead of the project file, are
        // reported; the project shown stays.
        File moved = new File(save.getParentFile(), "moved");
        // With the save folder renamed away, saving cannot write there and must report the path.
        assertTrue(save.renameTo(moved));
        press("Save Project");
        assertTrue(moved.renameTo(save));
        assertTrue(errors().contains("Could not save the project " + data.getPath()));
        JTree shownTree = tree();
        // Choosing the folder instead of the project file must fail and leave the same tree object
        // shown.
        choose(Gui.button(main, "Open Project"), save);
        Gui.waitFor("error shown", () -> errors().contains("Could not open the project " + save.getPath()));
        assertSame(shownTree, tree());

        Gui.clickLater(Gui.button(main, "Open Project"));
        JFileChooser chooser = Gui.waitFor("file chooser", () -> {
            Window open = Gui.window("Open");
            return open == null ? null : Gui.find(open, JFileChooser.class, c -> true);
        });
        Gui.run(() -> {
            // The open filter must accept folders and the project file but not a PNG image.
            assertTrue(chooser.getFileFilter().accept(save));
            assertTrue(chooser.getFileFilter().accept(data));
            assertFalse(chooser.getFileFilter().accept(conversion));
            chooser.setSelectedFile(data);
            chooser.approveSelection();
        });
        Gui.waitFor("tree rebuilt", () -> children(null).contains("RatB") && tree().getLeadSelectionRow() == 4);
        assertEquals(List.of(SECTIONS), children("RatB"));
        select("Section Results");
        JTable reopened = table();
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 17; j++) {
                int r = i;
                int c = j;
                // Values are compared with equals, so a number read back as a different type fails
                // too.
                assertEquals(before[i][j], Gui.onEdt(() -> reopened.getValueAt(r, c)));
            }
        }
    }

    @Test
    @Order(15)
    void helpAndAboutShowTheirTexts() {
        press("Help");
        String help = helpText();
        // The main Help window starts with the same text as the wizard's first step.
        assertTrue(help.startsWith("LOCATE SOURCE IMAGES"));
        assertTrue(help.contains("DETECTING TISSUE") && help.contains("ADJUST IMAGE"));
        press("About");
        Window about = Gui.waitForWindow("About SectionToVolume");
        assertTrue(Gui.onEdt(() -> Gui.find(about, JTextArea.class, a -> true).getText())
                .startsWith("SectionToVolume version 1.0"));
    }

    /** Run in a child JVM: opens the project given as argument, then closes the main window. */
    public static void main(String[] args) {
        // Runs without JUnit: it starts the program, opens the project, deletes the file and
        // closes the window, so a project file afterwards can only come from the close.
        LesionVolume43_Version1p0_2.main(new String[0]);
        main = Gui.waitForWindow("SectionToVolume");
        frame = LesionVolume43_Version1p0_2.frame;
        File data = new File(args[0]);
        choose(Gui.button(main, "Open Project"), data);
        Gui.waitFor("project opened", () -> children(null).contains("RatB"));
        data.delete();
        Gui.run(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
    }

    @Test
    @Order(16)
    void closingTheWindowSavesTheProjectAndExits() throws Exception {
        File data = new File(save, "ProjectData.ser");
        // The same Java executable and class path as this JVM, with the project file as the
        // child's argument.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), JobsTest.class.getName(), data.getPath()).inheritIO().start();
        // The child must end within 120 seconds with exit code 0, and the project file must exist
        // again and not be empty.
        assertTrue(child.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, child.exitValue());
        assertTrue(data.isFile());
        assertNotEquals(0, data.length());
    }
}
