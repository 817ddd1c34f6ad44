/*
 * Tests the pixel, geometry, volume, results and file rules of the program's main window through
 * its MyMethods object, then drives the new-project wizard through its refusals. One frame is
 * started once in start and shared by every test. Each test first overwrites
 * frame.currentSectionData or frame.myProjectData, so no test depends on what another test left
 * behind. The project helper saves section files into the shared temporary folder, and the later
 * reads and analyses load them from there. The wizard test walks its dialogs in order, and each
 * dialog opens only after Next is pressed on the one before it.
 */
package DrariVo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: MyMethods of the program's own frame, with its project and section data
 * set as the program sets them, and the checks of the new-project wizard.
 */
class RulesTest {

    /**
     * Shared by all tests and set once in start, so every test must replace the project or section
     * data it relies on.
     */
    static LesionVolume43_Version1p0_2 frame;
    static LesionVolume43_Version1p0_2.MyMethods methods;
    /**
     * Serves as the project location for the storage tests and as the root of the wizard's test
     * folders.
     */
    static File dir;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("rules").toFile();
        // waitForWindow blocks until the window titled SectionToVolume shows, so the static frame
        // is read only after main has set it.
        LesionVolume43_Version1p0_2.main(new String[0]);
        Gui.waitForWindow("SectionToVolume");
        frame = LesionVolume43_Version1p0_2.frame;
        methods = frame.myMethods;
    }

    /**
     * Cells are indexed [x][y], the same way as the program's own grids, and only the listed {x,
     * y} cells are set; a cell outside the grid throws ArrayIndexOutOfBoundsException.
     */
    static boolean[][] grid(int width, int height, int[]... cells) {
        boolean[][] grid = new boolean[width][height];
        for (int[] cell : cells) {
            grid[cell[0]][cell[1]] = true;
        }
        return grid;
    }

    /**
     * Both corners are inclusive, so 2, 2, 8, 7 covers 7 columns by 6 rows, which is 42 cells; the
     * same array is returned so calls can nest.
     */
    static boolean[][] rectangle(boolean[][] grid, int x0, int y0, int x1, int y1, boolean value) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                grid[x][y] = value;
            }
        }
        return grid;
    }

    static BufferedImage image(int width, int height, Color background) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    @Test
    void tissueRuleUsesColorIntensityHandMarksAndTheFrame() {
        // A fresh 12 by 12 section clears any hand marks that earlier calls may have left.
        frame.currentSectionData = new LesionVolume43_Version1p0_2.SectionData(12, 12);
        frame.currentSectionData.colorTreshold = 75;
        frame.currentSectionData.intensityTreshold = 50;
        // With the colour threshold at 75 and the intensity threshold at 50, the test expects
        // black, a green-dominated pixel and a dim purple pixel to be rejected, and only the
        // bright magenta-like pixel to be accepted.
        assertFalse(methods.pixelIsTissue(new int[] {0, 0, 0}));
        assertFalse(methods.pixelIsTissue(new int[] {100, 200, 100}));
        assertFalse(methods.pixelIsTissue(new int[] {20, 0, 20}));
        assertTrue(methods.pixelIsTissue(new int[] {200, 40, 180}));

        // Every pixel has tissue colour except the white one at (6, 6), which can only become
        // tissue through the hand mark.
        BufferedImage image = image(12, 12, new Color(200, 40, 180));
        image.setRGB(6, 6, Color.WHITE.getRGB());
        frame.currentSectionData.markedAsBackground[5][5] = true;
        frame.currentSectionData.markedAsTissue[6][6] = true;
        boolean[][] tissue = methods.getTissuePixels(image);
        assertFalse(tissue[5][5]);
        assertTrue(tissue[6][6]);
        assertTrue(tissue[3][3] && tissue[8][8]);
        // A frame is expected along rows and columns 2 and 9, leaving 3..8 in each direction,
        // which is 36 cells; removing the background mark at (5, 5) gives 35.
        for (int i = 0; i < 12; i++) {
            assertFalse(tissue[i][2] || tissue[2][i] || tissue[i][9] || tissue[9][i], "frame at " + i);
        }
        assertEquals(6 * 6 - 1, methods.countPixels(tissue));

        // With the tissue mark cleared and an all-white image, exactly one tissue pixel, at (3,
        // 3), is expected, although no pixel has tissue colour.
        frame.currentSectionData.markedAsTissue[6][6] = false;
        boolean[][] none = methods.getTissuePixels(image(12, 12, Color.WHITE));
        assertEquals(1, methods.countPixels(none));
        assertTrue(none[3][3]);
    }

    @Test
    void largestObjectOutlineInsideAndVentricles() {
        // The right half is searched first, where the smaller blob lies.
        boolean[][] blobs = rectangle(rectangle(new boolean[20][20], 2, 2, 8, 7, true), 12, 12, 15, 16, true);
        // The first blob covers 7 by 6 = 42 cells and the second covers 4 by 5 = 20 cells, so only
        // the first should survive.
        boolean[][] largest = methods.newGetLargestTissueObject(blobs);
        assertEquals(7 * 6, methods.countPixels(largest));
        assertTrue(largest[2][2] && !largest[12][12]);

        // A 12 by 12 square with a 4 by 4 hole at 8..11 gives a ring of 144 - 16 = 128 tissue
        // cells.
        boolean[][] ring = rectangle(rectangle(new boolean[20][20], 4, 4, 15, 15, true), 8, 8, 11, 11, false);
        boolean[][] outline = methods.findOutline(methods.newGetLargestTissueObject(ring), 20, 20);
        // The outline is expected one cell outside the outer edge, at 3 and 16, and not along the
        // hole or inside the body.
        assertTrue(outline[3][10] && outline[16][10] && outline[10][3] && outline[10][16]);
        assertFalse(outline[10][10] || outline[5][5]);
        // The fill starts from a point found on the outline; the ventricle count of 16 shows that
        // the filled inside covers the hole, and that ventricles are the inside cells which are
        // not tissue.
        Point start = methods.findStartPositionFromOutline(outline);
        boolean[][] inside = methods.newFillInside(outline, start);
        boolean[][] ventricles = methods.getVentriclePixels(ring, inside);
        assertEquals(16, methods.countPixels(ventricles));
        assertTrue(ventricles[8][8] && ventricles[11][11]);
        assertFalse(ventricles[4][4] || ventricles[1][1] || ventricles[18][18]);
    }

    @Test
    void leftOfTheLineDrawnLinesAndWidenedLines() {
        // A single line cell at (3, 0) in a 6 by 2 grid.
        boolean[][] line = grid(6, 2, new int[] {3, 0});
        boolean[][] left = methods.isLeftFromArray(line);
        for (int x = 0; x < 6; x++) {
            // In row 0 only the cells with x below 3 count as left, and the line cell itself does
            // not; row 1 has no line cell, so every cell in it counts as left.
            assertEquals(x < 3, left[x][0], "x " + x);
            assertTrue(left[x][1], "row without line, x " + x);
        }

        // From (1, 1) to (5, 3) the start is expected to stay unset and the end to be set, with 4
        // cells, one for each step of the x distance.
        boolean[][] drawn = methods.drawLineBoolean(new boolean[8][8], new Point(1, 1), new Point(5, 3));
        assertFalse(drawn[1][1]);
        assertTrue(drawn[5][3]);
        assertEquals(4, methods.countPixels(drawn));
        // Drawing upward from y 6 to y 2 follows the same rule: the end is set, the start is not.
        boolean[][] back = methods.drawLineBoolean(new boolean[8][8], new Point(5, 6), new Point(5, 2));
        assertTrue(back[5][2] && back[5][5] && !back[5][6]);

        // Widening by 1 turns (4, 4) into a 3 by 3 block of 9 cells, and the corner cell (0, 7) is
        // clipped to 2 by 2, which is 4 cells, for 13 in total.
        boolean[][] wide = methods.widenLine(grid(8, 8, new int[] {4, 4}, new int[] {0, 7}), 1);
        assertEquals(9 + 4, methods.countPixels(wide));
        assertTrue(wide[3][3] && wide[5][5] && wide[1][6] && !wide[6][4]);
    }

    /** A project of one subject whose sections have the given levels; null marks a missing section. */
    static void project(Double[] levels, int udaPixelsPerSection) {
        frame.myProjectData = new LesionVolume43_Version1p0_2.ProjectData(1, levels.length, 1, levels.length);
        frame.myProjectData.projectLocation = dir.getPath();
        frame.myProjectData.imageWidth = 4;
        frame.myProjectData.imageHeight = 4;
        frame.myProjectData.conversionFactor = 2;
        // Counts grow with j + 1 so sections differ, and each count is a fixed share of the tissue
        // count: left 60%, right 40%, ventricles 10% split 4 and 6; with a conversion factor of 2,
        // areas are pixels / 2.
        for (int j = 0; j < levels.length; j++) {
            if (levels[j] != null) {
                frame.myProjectData.sectionExists[0][j] = true;
                frame.myProjectData.bregmaLevels[0][j] = levels[j];
                frame.myProjectData.numberOfTissuePixels[0][j] = 100 * (j + 1);
                frame.myProjectData.numberOfTissuePixelsLeft[0][j] = 60 * (j + 1);
                frame.myProjectData.numberOfTissuePixelsRight[0][j] = 40 * (j + 1);
                frame.myProjectData.numberOfVentriclePixels[0][j] = 10 * (j + 1);
                frame.myProjectData.numberOfVentriclePixelsLeft[0][j] = 4 * (j + 1);
                frame.myProjectData.numberOfVentriclePixelsRight[0][j] = 6 * (j + 1);
                LesionVolume43_Version1p0_2.SectionData data = new LesionVolume43_Version1p0_2.SectionData(4, 4);
                data.numberOfUdaPixels[0] = udaPixelsPerSection * (j + 1);
                // Only the UDA count goes into the saved section file; the other counts sit
                // directly in the project data.
                methods.saveSectionData(0, j, data);
            }
        }
    }

    @Test
    void volumesAreTrapezoidSumsOverNeighbouringSections() {
        // Levels 1, 1.5, 2.5: intervals 0.5 and 1.0; areas are pixels / 2.
        project(new Double[] {1.0, 1.5, 2.5}, 8);
        // The areas are 50, 100 and 150, so the volume is 0.5 * 75 + 1.0 * 125 = 162.5.
        methods.analyzeSubject(0);
        double tissue = 0.5 * (50 + 100) / 2 + 1.0 * (100 + 150) / 2;
        assertEquals(tissue, frame.myProjectData.tissueVolume[0], 1e-9);
        // Because each count is a fixed share of tissue in every section, each volume is the same
        // share of the tissue volume; 8 UDA pixels against 100 tissue pixels gives 0.08.
        assertEquals(0.6 * tissue, frame.myProjectData.tissueVolumeLeft[0], 1e-9);
        assertEquals(0.4 * tissue, frame.myProjectData.tissueVolumeRight[0], 1e-9);
        assertEquals(0.1 * tissue, frame.myProjectData.ventricleVolume[0], 1e-9);
        assertEquals(0.04 * tissue, frame.myProjectData.ventricleVolumeLeft[0], 1e-9);
        assertEquals(0.06 * tissue, frame.myProjectData.ventricleVolumeRight[0], 1e-9);
        assertEquals(0.08 * tissue, frame.myProjectData.udaVolume[0][0], 1e-9);

        // Decreasing levels are expected to give the same positive volume.
        project(new Double[] {3.0, 2.5, 1.5}, 8);
        methods.analyzeSubject(0);
        assertEquals(tissue, frame.myProjectData.tissueVolume[0], 1e-9);

        // The section at index 2 is missing, so only the pair 1.0 to 1.5 counts (37.5), and the
        // gap from 1.5 to 3.0 is not bridged.
        project(new Double[] {1.0, 1.5, null, 3.0}, 8);
        methods.analyzeSubject(0);
        assertEquals(0.5 * (50 + 100) / 2, frame.myProjectData.tissueVolume[0], 1e-9);
        assertEquals(0.08 * 0.5 * (50 + 100) / 2, frame.myProjectData.udaVolume[0][0], 1e-9);
    }

    @Test
    void resultsRowsHoldCountsAndAreas() {
        project(new Double[] {1.0, null}, 7);
        frame.myProjectData.conversionFactor = 3;
        frame.myProjectData.subjectNameList[0] = "RatA";
        frame.myProjectData.sectionName[0][0] = "Sec01.png";
        frame.myProjectData.UDAnames[0] = "Cortex";
        // The saved UDA count of 7 is read back, and positionInProject 1 picks the results row
        // that is checked below.
        LesionVolume43_Version1p0_2.SectionData data = methods.readSectionData(0, 0);
        data.positionInProject = 1;
        methods.saveSectionData(0, 0, data);

        methods.updateSectionResultsObject(0, 0);
        Object[] raw = frame.myProjectData.sectionResultsObject[1];
        Object[] rounded = frame.myProjectData.roundedSectionResultsObject[1];
        // After subject, section name and level, each pair is a pixel count and that count divided
        // by the factor 3, for tissue, left, right, ventricles, left, right and the UDA; the
        // rounded row keeps two decimals, so 100 / 3 becomes 33.33.
        assertArrayEquals(new Object[] {"RatA", "Sec01.png", 1.0, 100, 100 / 3.0, 60, 60 / 3.0, 40, 40 / 3.0, 10,
                10 / 3.0, 4, 4 / 3.0, 6, 6 / 3.0, 7, 7 / 3.0}, raw);
        assertArrayEquals(new Object[] {"RatA", "Sec01.png", 1.0, 100, 33.33, 60, 20.0, 40, 13.33, 10, 3.33, 4, 1.33,
                6, 2.0, 7, 2.33}, rounded);
        assertNull(frame.myProjectData.sectionResultsObject[0][0]);

        // Section 1 does not exist, and the test expects row 0 to stay null in both tables.
        methods.updateSectionResultsObject(0, 1);
        assertNull(frame.myProjectData.sectionResultsObject[0][0]);
        assertNull(frame.myProjectData.roundedSectionResultsObject[0][0]);
    }

    @Test
    void sectionDataIsSavedAndReadBack() {
        project(new Double[] {1.0}, 0);
        // The expected names are the project location, a slash, then subject.section and the
        // suffix.
        assertEquals(dir.getPath() + "/2.5.OriginalImage", methods.getOriginalImageFileName(2, 5));
        assertEquals(dir.getPath() + "/2.5.SectionData", methods.getSectionDataFileName(2, 5));

        LesionVolume43_Version1p0_2.SectionData data = new LesionVolume43_Version1p0_2.SectionData(4, 4);
        data.markedAsTissue[1][2] = true;
        data.positionInProject = 3;
        data.colorTreshold = 61;
        data.numberOfUdaPixels[0] = 9;
        methods.saveSectionData(2, 5, data);
        LesionVolume43_Version1p0_2.SectionData read = methods.readSectionData(2, 5);
        assertTrue(read.markedAsTissue[1][2]);
        assertEquals(3, read.positionInProject);
        assertEquals(61, read.colorTreshold);
        assertEquals(9, read.numberOfUdaPixels[0]);

        // Reading a section that was never saved is expected to give blank data sized by the
        // project's width and height, here 5 by 7, with no marks.
        frame.myProjectData.imageWidth = 5;
        frame.myProjectData.imageHeight = 7;
        LesionVolume43_Version1p0_2.SectionData missing = methods.readSectionData(4, 4);
        assertEquals(5, missing.markedAsBackground.length);
        assertEquals(7, missing.markedAsBackground[0].length);
        assertEquals(0, methods.countPixels(missing.markedAsTissue));
    }

    /**
     * Waits until the button exists, because the dialog may still be building it.
     */
    static void choose(Window dialog, String button, File file) {
        JobsTest.choose(Gui.waitFor(button, () -> Gui.button(dialog, button)), file);
    }

    static boolean enabled(Window dialog, String button) {
        return Gui.onEdt(() -> Gui.button(dialog, button).isEnabled());
    }

    /**
     * setText fires no key events, so a KEY_RELEASED event is dispatched on the event thread to
     * run the field's key-driven checks.
     */
    static void typed(JTextField field, String text) {
        Gui.run(() -> {
            field.setText(text);
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_0, '0'));
        });
    }

    @Test
    void wizardRefusesBadFoldersLevelsAndAreaCounts() throws Exception {
        // The two images differ in width, 20 against 30, and sit in a subject folder named Rat.
        File mixed = new File(dir, "mixed/Rat");
        mixed.mkdirs();
        ImageIO.write(image(20, 10, Color.MAGENTA), "png", new File(mixed, "a.png"));
        ImageIO.write(image(30, 10, Color.MAGENTA), "png", new File(mixed, "b.png"));
        File empty = new File(dir, "empty");
        empty.mkdirs();
        File good = new File(dir, "good/Rat");
        good.mkdirs();
        ImageIO.write(image(20, 10, Color.MAGENTA), "png", new File(good, "a.png"));
        ImageIO.write(image(20, 10, Color.MAGENTA), "png", new File(good, "b.png"));
        File save = new File(dir, "save");
        save.mkdirs();
        File many = new File(dir, "many");
        // The bound is inclusive, so this makes 1001 subject folders.
        for (int i = 0; i <= 1000; i++) {
            new File(many, "Rat" + i).mkdirs();
        }

        Gui.clickLater(Gui.button(Gui.window("SectionToVolume"), "New Project"));
        Window one = Gui.waitForWindow("Choose source images");
        // More subject folders than the scan holds: the scan fails, and says so.
        choose(one, "Select project folder", many);
        Gui.waitFor("scan failed", () -> one.isShowing() && Gui.label(one, "Status: Could not scan the folder") != null);
        assertFalse(enabled(one, "Next"));
        choose(one, "Select project folder", mixed.getParentFile());
        JobsTest.waitForText(one, "All images has to be of the same size");
        assertFalse(enabled(one, "Next"));
        choose(one, "Select project folder", empty);
        JobsTest.waitForText(one, "Status: No sections detected");
        assertFalse(enabled(one, "Next"));
        // Two images of the same size make a folder that can be accepted.
        choose(one, "Select project folder", good.getParentFile());
        JobsTest.waitForText(one, "Status: Ok to proceed");

        Gui.clickLater(Gui.button(one, "Next"));
        Window two = Gui.waitForWindow("Choose save location");
        choose(two, "Select save folder", save);
        JobsTest.waitForText(two, "Status: Ok to proceed");
        Gui.clickLater(Gui.button(two, "Next"));
        Window three = Gui.waitForWindow("Choose conversion image");
        choose(three, "Select Conversion Image", new File(good, "a.png"));
        JobsTest.waitForText(three, "Ok to proceed");
        Gui.clickLater(Gui.button(three, "Next"));

        Window four = Gui.waitForWindow("Enter bregma levels");
        List<JTextField> fields = Gui.onEdt(() -> Gui.all(four, JTextField.class));
        // The expected messages are the wizard's own; a 0 in the second field is refused, and then
        // a 0 in the fourth field breaks the required increasing or decreasing order until -1
        // restores it.
        typed(fields.get(1), "0");
        JobsTest.waitForText(four, "Can't be 0");
        assertFalse(enabled(four, "Calculate levels"));
        typed(fields.get(3), "0");
        JobsTest.waitForText(four, "Values must continously increase or decrease");
        assertFalse(enabled(four, "Next"));
        typed(fields.get(3), "-1");
        JobsTest.waitForText(four, "Ok to proceed");
        assertTrue(enabled(four, "Next"));

        Gui.clickLater(Gui.button(four, "Next"));
        Window five = Gui.waitForWindow("Enter user defined areas");
        JTextField count = Gui.onEdt(() -> Gui.all(five, JTextField.class).get(0));
        // Each Decrease click rebuilds the dialog with a new button, so the loop waits for the
        // button instance to change before clicking again; four clicks bring the count to 0,
        // leaving only the count field.
        for (int i = 0; i < 4; i++) {
            AbstractButton decrease = Gui.button(five, "Decrease");
            Gui.clickLater(decrease);
            Gui.waitFor("rebuilt", () -> five.isShowing() && Gui.button(five, "Decrease") != decrease);
        }
        Gui.waitFor("no areas", () -> "0".equals(count.getText()) && Gui.all(five, JTextField.class).size() == 1);
        Gui.clickLater(Gui.button(five, "Increase"));
        Gui.waitFor("one area", () -> five.isShowing() && Gui.all(five, JTextField.class).size() == 2);
        // A non-numeric count posted as an action is expected to leave the two fields and the name
        // Area 1 unchanged.
        Gui.run(() -> {
            count.setText("two");
            count.postActionEvent();
        });
        assertEquals(2, Gui.onEdt(() -> Gui.all(five, JTextField.class).size()));
        assertEquals("Area 1", Gui.onEdt(() -> Gui.all(five, JTextField.class).get(1).getText()));

        // A section that is no longer an image when the project is built: the build stops and says so.
        Files.writeString(new File(good, "b.png").toPath(), "not an image");
        Gui.clickLater(Gui.button(five, "Create project"));
        Gui.waitFor("main window back", () -> Gui.window("SectionToVolume") != null
                && frame.errorDialog.errorText.contains("Building the project failed"));
    }
}
