/*
 * Turns folders of section images, one per subject, into a project of copied images, section data
 * files and subject volumes. A five-step wizard collects the inputs; a worker then copies each
 * image, saves a blank SectionData and analyses every section and subject. Tissue comes from
 * colour and intensity thresholds, holes in the largest tissue object count as ventricles, and a
 * drawn line splits rows into left and right. A JTree picks the card shown in the shared scroll
 * panes; leaving an editing card saves its section and recomputes results. Cards and MyMethods
 * share myProjectData and currentSectionData, so call order decides what is kept.
 */
package DrariVo;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Main window. Its inner dialogs form the project wizard: folder choice, save location, then later
 * steps. Each dialog is created once and reused, so values stay set when going back and forth.
 * <p>
 * It holds the current project, the section being built and the create-project dialogs, whose
 * fields are read directly when a project is built. It owns the project data, the current
 * section's data and the right-side panels that MyMethods reads.
 * <p>
 * The tree selection decides which panel fills the shared middle and right scroll panes, and which
 * side of firstSplitPane shows it. It also holds the Conversion card, where two clicked points and a
 * typed length in mm set the area conversion factor used to recalculate volumes.
 */
@SuppressWarnings("serial")
public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener{

    /**
     * Right-hand companion of Subject_MiddlePanel. Subject_MiddlePanel.whenClickedInTree installs
     * it in rightScrollPane whenever a subject node is chosen, and it carries only a heading
     * label.
     */
    public class Subject_RightSidePanel extends JPanel{
    	
    	JLabel infoLabel=new JLabel("Subject overview");
    	
        public Subject_RightSidePanel(){
        	setLayout(new GridBagLayout());
        	GridBagConstraints c=new GridBagConstraints();
        	c.gridx=0;
        	c.gridy=0;
        	c.gridwidth=1;
        	// With a single component, weighty 1.0 hands this cell all the spare height, and the
        	// PAGE_START anchor keeps the label at the top of that cell instead of centring it in
        	// the pane.
        	c.weighty=1.0;
        	c.insets=new Insets(10,5,5,5);
        	c.anchor=GridBagConstraints.PAGE_START;
        	add(infoLabel,c);
        	}
    	}

	/**
	 * Static so the main frame can be hidden during a scan and CheckForSections can reshow it, and
	 * so the background workers can reshow the window hidden while all sections are reprocessed.
	 */
	static LesionVolume43_Version1p0_2 frame;
    /**
     * Swing components have to be built and shown on the event dispatch thread, so the whole
     * construction is queued there instead of running on the main thread.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createAndShowGUI();
            }
        });
    }
    private static void createAndShowGUI() {
    	
        // The constructor runs first and fills upperScrollPane with the toolbar and the W, A, S
        // and D key bindings; the split panes are assembled afterwards around the static scroll
        // panes, whose views the cards later swap.
        frame = new LesionVolume43_Version1p0_2();
        frame.setTitle("SectionToVolume");
        // The 600 by 400 size is what the frame falls back to when it is un-maximised;
        // MAXIMIZED_BOTH then makes it fill the screen when it is first shown.
        frame.setSize(600, 400);
        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        int screenWidth=(int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int screenHeight=(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
                  
        // firstSplitPane holds the working area on the left and the card controls on the right.
        // The two results cards later swap its left side for a table and put middleScrollPane back
        // when they are left. A resize weight of 0.75 gives three quarters of any change in width
        // to the left side.
        firstSplitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, middleScrollPane, rightScrollPane);
 		firstSplitPane.setResizeWeight(0.75);
 		// The divider positions are fractions of the screen width: on a 2000-pixel-wide screen the
 		// middle/right divider sits 1400 pixels into firstSplitPane and the tree divider 300
 		// pixels into secondSplitPane.
 		firstSplitPane.setDividerLocation(screenWidth*14/20);
        secondSplitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftScrollPane, firstSplitPane);
 		secondSplitPane.setDividerLocation(screenWidth*3/20);
        highLowSplitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperScrollPane, secondSplitPane);
 		// On a 1080-pixel-high screen the toolbar row gets 108 pixels above the three working
 		// columns.
 		highLowSplitPane.setDividerLocation(screenHeight/10);
        frame.add(highLowSplitPane);
		
    	firstSplitPane.resetToPreferredSizes();
        frame.setVisible(true);
    }

	/**
	 * Static so the static createAndShowGUI can place them in the split panes. Every card shares
	 * them: a card adds its panel to a viewport, and a JViewport holds a single view, so adding
	 * replaces whichever card was shown before.
	 */
	static JScrollPane upperScrollPane=new JScrollPane();       
 	static JScrollPane leftScrollPane=new JScrollPane();       
 	static JScrollPane middleScrollPane=new JScrollPane();       
 	static JScrollPane rightScrollPane=new JScrollPane();
 	/**
 	 * Its left component is not fixed: the results cards put a table there and restore
 	 * middleScrollPane when they are left.
 	 */
 	static JSplitPane firstSplitPane;
 	static JSplitPane secondSplitPane;
 	static JSplitPane highLowSplitPane; 	  	
 	
	/**
	 * Placeholder sized for one subject, one level, one area and one section until BuildProject or
	 * Open replaces the whole object. All code reads it through this field, so holding an older
	 * reference across those replacements would point at stale data.
	 */
	ProjectData myProjectData=new ProjectData(1,1,1,1);
	/**
	 * The SectionData that cards edit and MyMethods analyses. Many methods assign readSectionData
	 * results here, including analyzeSection and updateSectionResultsObject, so edits not yet
	 * passed to saveSectionData are lost if one of those runs first.
	 */
	SectionData currentSectionData=new SectionData(1,1);
	
	/**
	 * One instance of each card's middle and right panel lives as long as the frame. Tree node
	 * user objects call their whenClickedInTree and whenLeftInTree methods, which install them in
	 * the shared scroll panes and save or refresh data.
	 */
	LR_DivideMiddlePanel lr_divideMiddlePanel=new LR_DivideMiddlePanel();
	LR_DivideRightSidePanel lr_DivideRightSidePanel=new LR_DivideRightSidePanel();
	Subject_MiddlePanel subject_middlePanel=new Subject_MiddlePanel();
	Subject_RightSidePanel subject_rightSidePanel=new Subject_RightSidePanel();
	Section_MiddlePanel section_middlePanel=new Section_MiddlePanel();
	Section_RightSidePanel section_rightSidePanel=new Section_RightSidePanel();
	AdjustImage_MiddlePanel adjustImage_middlePanel=new AdjustImage_MiddlePanel();
	ButtonPanel buttonPanel=new ButtonPanel();
	SectionResults_MiddlePanel sectionResults_middlePanel=new SectionResults_MiddlePanel();
	SectionResults_RightSidePanel sectionResults_rightSidePanel=new SectionResults_RightSidePanel();
	SubjectResults_MiddlePanel subjectResults_middlePanel=new SubjectResults_MiddlePanel();
	SubjectResults_RightSidePanel subjectResults_rightSidePanel=new SubjectResults_RightSidePanel();
	UDA_MiddlePanel uda_middlePanel=new UDA_MiddlePanel();
	UDA_RightSidePanel uda_rightSidePanel=new UDA_RightSidePanel();
	TissueDetection_MiddlePanel tissueDetection_middlePanel=new TissueDetection_MiddlePanel();
	TissueDetection_RightSidePanel tissueDetection_rightSidePanel=new TissueDetection_RightSidePanel();
	Conversion_MiddlePanel conversion_middlePanel=new Conversion_MiddlePanel();
	Conversion_RightSidePanel conversion_rightSidePanel=new Conversion_RightSidePanel();
    AdjustImage_RightSidePanel adjustImage_rightSidePanel=new AdjustImage_RightSidePanel();
    /**
     * Empty start tree; BuildProject and refreshWhenOpened replace it with one sized to the
     * project and place it in leftScrollPane.
     */
    TreePanel treePanel=new TreePanel(1,1,1);
	Project myProject=new Project();
	MyMethods myMethods=new MyMethods();
	/**
	 * The wizard dialogs are built once. BuildProject later reads their fields directly, which is
	 * why going Previous and Next between them keeps every entered value.
	 */
	CreateProjectDialog1 createProjectDialog1=new CreateProjectDialog1();
	CreateProjectDialog2 createProjectDialog2=new CreateProjectDialog2();
	CreateProjectDialog3 createProjectDialog3=new CreateProjectDialog3();   
	/**
	 * Built with 1 only as a start value; each folder scan replaces it with one sized to the
	 * largest subject. readTextFields and setUpWindow only index up to numberOfBregmaLevels, so a
	 * different count needs a new CreateProjectDialog4.
	 */
	CreateProjectDialog4 createProjectDialog4=new CreateProjectDialog4(1);
	CreateProjectDialog5 createProjectDialog5=new CreateProjectDialog5();
	HelpDialog helpDialog=new HelpDialog();   
	ErrorDialog errorDialog=new ErrorDialog();
	AboutBox aboutBox=new AboutBox();
	
	/**
	 * Shared by BuildProject, AnalyzeAllSections and UpdateConversion. reportTaskEnd reads this
	 * field, so it has to refer to the monitor of the task that is ending; each task hides the
	 * frame while it runs, which keeps the user from starting a second one.
	 */
	ProgressMonitor progressMonitor;
	/**
	 * Monitor of the folder scan in the first wizard step; CheckForSections reads it for cancel
	 * requests.
	 */
	ProgressMonitor analyzeFolderMonitor;

	
    /**
     * Toolbar across the top of the frame. A single listener serves all buttons by comparing the
     * event source, so the independent if blocks in actionPerformed are checked in turn and one of
     * them matches.
     */
    private class ButtonPanel extends JPanel implements ActionListener{
    	
    	JButton newProjectButton, saveProjectButton, openProjectButton, zoomInButton, zoomOutButton, decLineWidthButton, incLineWidthButton,
    		blackLinesButton, whiteLinesButton, helpButton, aboutButton; 
    	
        public ButtonPanel(){
        	
        	newProjectButton=new JButton("New Project");
        	newProjectButton.addActionListener(this);
        	saveProjectButton=new JButton("Save Project");
        	saveProjectButton.addActionListener(this);
        	openProjectButton=new JButton("Open Project");
        	openProjectButton.addActionListener(this);
        	zoomInButton=new JButton("Zoom In");
        	zoomInButton.addActionListener(this);
        	zoomOutButton=new JButton("Zoom Out");
        	zoomOutButton.addActionListener(this);
        	decLineWidthButton=new JButton("- Line Width");
        	decLineWidthButton.addActionListener(this);
        	incLineWidthButton=new JButton("+ Line Width");
        	incLineWidthButton.addActionListener(this);
        	blackLinesButton=new JButton("Black lines");
        	blackLinesButton.addActionListener(this);
        	whiteLinesButton=new JButton("White lines");
        	whiteLinesButton.addActionListener(this);
        	helpButton=new JButton("Help");
        	helpButton.addActionListener(this);
        	aboutButton=new JButton("About");
        	aboutButton.addActionListener(this);
 		
        	// All buttons share row 0 with one column each; a left inset of 40 instead of 5 before
        	// Zoom In, - Line Width, Black lines and Help groups the buttons in visual pairs.
        	setLayout(new GridBagLayout());
        	GridBagConstraints c=new GridBagConstraints();
        	
        	c.gridx=0;
        	c.gridy=0;
        	c.gridwidth=1;
        	c.insets=new Insets(5,5,5,5);
        	add(newProjectButton,c);
        	
        	c.gridx++;
        	add(saveProjectButton,c);

        	c.gridx++;
        	add(openProjectButton,c);
        	
        	c.insets=new Insets(5,40,5,5);
        	c.gridx++;
        	add(zoomInButton,c);
        	
        	c.insets=new Insets(5,5,5,5);
        	c.gridx++;
        	add(zoomOutButton,c);

        	c.insets=new Insets(5,40,5,5);
        	c.gridx++;
        	add(decLineWidthButton,c);
        	
        	c.insets=new Insets(5,5,5,5);
        	c.gridx++;
        	add(incLineWidthButton,c);
        	
        	c.insets=new Insets(5,40,5,5);
        	c.gridx++;
        	add(blackLinesButton,c);

        	c.insets=new Insets(5,5,5,5);
        	c.gridx++;
        	add(whiteLinesButton,c);
        	
        	c.insets=new Insets(5,40,5,5);
        	c.gridx++;
        	add(helpButton,c);
        	
        	c.insets=new Insets(5,5,5,5);
        	c.gridx++;
        	add(aboutButton,c);
 		    
        	}
    	
    	
		@Override
		public void actionPerformed(ActionEvent e) {
			// JPanel has no addWindowListener, so this call reaches the enclosing frame and
			// registers the frame as its own window listener; from then on closing the window runs
			// windowClosing, which saves the project before exit.
			if(e.getSource()==newProjectButton){
				addWindowListener(frame);
				createProjectDialog1.setVisible(true);
			}
			if(e.getSource()==openProjectButton){
				addWindowListener(frame);
				// The filter lists folders, so the user can navigate, plus files named exactly
				// ProjectData.ser, the name saveProjectData writes.
				FileFilter fileFilter=new FileFilter();
				File file=new File("");
				JFileChooser fc=new JFileChooser(file);
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				fc.setFileFilter(fileFilter);
				int dialogResult=fc.showOpenDialog(this);
				if(dialogResult==JFileChooser.APPROVE_OPTION){
					File projectFile=fc.getSelectedFile();	
					FileInputStream fis=null;
					ObjectInputStream in = null;
					try {
						fis = new FileInputStream(projectFile);
				        in = new ObjectInputStream(fis);
				        // The whole ProjectData is restored in one read. projectLocation is then
				        // replaced by the folder the file came from, so a project folder that was
				        // moved or copied still finds its images and section files, whose paths
				        // are all built from projectLocation.
				        myProjectData=(ProjectData)in.readObject();
				        in.close();
				        myProjectData.projectLocation=projectFile.getParent();
				        // Rebuilds the tree from the loaded data and selects the Conversion row,
				        // which opens that card.
				        myProject.refreshWhenOpened();
				        }  
					catch(IOException ex){ex.printStackTrace();
				        errorDialog.newText(myMethods.getErrorText("Could not open the project " + projectFile + ": " + ex));
				        } 
					catch(ClassNotFoundException ex){
				        errorDialog.newText(myMethods.getErrorText("Could not open the project " + projectFile + ": " + ex));
					}
					finally {
						// Closing fis here also releases the file when building the
						// ObjectInputStream or readObject threw before in.close() was reached.
						try { if (fis != null) fis.close(); } catch (IOException ex) {}
					}
					}
			}

			if(e.getSource()==saveProjectButton){
				myMethods.saveProjectData();
			}
			
			
			if(e.getSource()==zoomInButton){
				// zoomFactor is a percentage every card uses as drawn size = image size *
				// zoomFactor / 100, so 100 becomes 110 here. repaint redraws, and revalidate lets
				// the scroll bars follow the preferred size that each paint method sets.
				myProjectData.zoomFactor=myProjectData.zoomFactor+10;
				middleScrollPane.repaint();
				middleScrollPane.revalidate();
				}
			if(e.getSource()==zoomOutButton){
				// Steps down only while above 10, so this step cannot take the factor to 0 or
				// below, which matters because the mouse handlers divide by it. A fitted value
				// such as 37 goes to 27, 17, 7 and then stays.
				if(myProjectData.zoomFactor>10){
				myProjectData.zoomFactor=myProjectData.zoomFactor-10;}
				middleScrollPane.repaint();
				middleScrollPane.revalidate();
				}
			
			if(e.getSource()==decLineWidthButton){
				// Line width and colour are painted into the generated images, so each card that
				// is showing regenerates them; cards not showing rebuild their images when next
				// selected. Exceptions are dropped so one failing card does not stop the others
				// from updating.
				myMethods.setWaitCursor();
		        // Width 0 still draws: widenLine then marks only the line pixels themselves, a 1
		        // by 1 square around each.
		        if(myProjectData.lineWidth>0){myProjectData.lineWidth=myProjectData.lineWidth-1;}
				try { if (lr_divideMiddlePanel.isShowing()) {lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();}} catch (Exception error) {}
				try { if (uda_middlePanel.isShowing()) uda_middlePanel.generateUdaPanelImage();} catch (Exception error) {}
				try { if (conversion_middlePanel.isShowing()) conversion_middlePanel.generateConversionImage();} catch (Exception error) {}
				middleScrollPane.repaint();
				myMethods.setCustomCursor();
				}
			if(e.getSource()==incLineWidthButton){
				myMethods.setWaitCursor();
				// No upper bound. Width w paints a (2w+1) by (2w+1) square around each line pixel,
				// so the default 2 gives 5 by 5.
				myProjectData.lineWidth=myProjectData.lineWidth+1;
				try { if (lr_divideMiddlePanel.isShowing()) {lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();}} catch (Exception error) {}
				try { if (uda_middlePanel.isShowing()) uda_middlePanel.generateUdaPanelImage();} catch (Exception error) {}
				try { if (conversion_middlePanel.isShowing()) conversion_middlePanel.generateConversionImage();} catch (Exception error) {}
				middleScrollPane.repaint();
				myMethods.setCustomCursor();
				}
			if(e.getSource()==blackLinesButton){
				myMethods.setWaitCursor();
				// lineColor is an RGB triple written straight into image rasters by
				// changePixelsInImage, so it takes effect at the next regeneration.
				int[] black={0,0,0};
				myProjectData.lineColor=black;
				try { if (lr_divideMiddlePanel.isShowing()) {lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();}} catch (Exception error) {}
				try { if (uda_middlePanel.isShowing()) uda_middlePanel.generateUdaPanelImage();} catch (Exception error) {}
				try { if (conversion_middlePanel.isShowing()) conversion_middlePanel.generateConversionImage();} catch (Exception error) {}
				middleScrollPane.repaint();
				myMethods.setCustomCursor();
				}
			if(e.getSource()==whiteLinesButton){
				myMethods.setWaitCursor();
				int[] white={255,255,255};
				myProjectData.lineColor=white;
				try { if (lr_divideMiddlePanel.isShowing()) {lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();}} catch (Exception error) {}
				try { if (uda_middlePanel.isShowing()) uda_middlePanel.generateUdaPanelImage();} catch (Exception error) {}
				try { if (conversion_middlePanel.isShowing()) conversion_middlePanel.generateConversionImage();} catch (Exception error) {}
				middleScrollPane.repaint();
				myMethods.setCustomCursor();
				}
			
			if(e.getSource()==helpButton){
				// Joins the seven help texts in wizard order, separated by blank lines, into one
				// document for the help window.
				String helpText=myMethods.getHelpTextChoseProjectFolder();
        		helpText=helpText+'\n'+'\n';
				helpText=helpText+myMethods.getHelpTextChoseSaveFolder();
        		helpText=helpText+'\n'+'\n';
				helpText=helpText+myMethods.getHelpTextChoseConversionImage();
        		helpText=helpText+'\n'+'\n';
				helpText=helpText+myMethods.getHelpTextBregmaLevels();
        		helpText=helpText+'\n'+'\n';
				helpText=helpText+myMethods.getHelpTextUDA();
        		helpText=helpText+'\n'+'\n';
				helpText=helpText+myMethods.getHelpTextTissueDetection();
        		helpText=helpText+'\n'+'\n';
				helpText=helpText+myMethods.getHelpTextAdjustImage();
				helpDialog.newText(helpText);
			}
			if(e.getSource()==aboutButton){
				aboutBox.newText(myMethods.getAboutText());
			}
			
		}
		
        class FileFilter extends javax.swing.filechooser.FileFilter {
            public boolean accept(File f) {
            	if(f.isDirectory()) {
                    return true;
                }
            	// The match is on the exact file name, so a renamed project file is not offered.
            	return(f.getName().equals("ProjectData.ser"));
            }
            public String getDescription() {
                return ("Project files");
            }
        }
	}


    
	/**
	 * Saving first makes saveProjectData leave and re-enter the selected node, which writes open
	 * section edits, before the project file is written and the program exits.
	 */
	public void windowClosing(WindowEvent e) {
		myMethods.saveProjectData();
	    System.exit(0);
	}
	public void windowClosed(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowGainedFocus(WindowEvent e) {}
	public void windowLostFocus(WindowEvent e) {}
	public void windowStateChanged(WindowEvent e) {}	


	public LesionVolume43_Version1p0_2(){
		
	    // A unit increment of 32 pixels makes each wheel notch or arrow click move noticeably
	    // through the tall stacked images.
	    middleScrollPane.getVerticalScrollBar().setUnitIncrement(32);
		upperScrollPane.getViewport().add(buttonPanel);
		
	    // These bindings use WHEN_IN_FOCUSED_WINDOW on upperScrollPane, so they fire whichever
	    // component in the frame has focus. Each action first asks textFieldIsFocusOwner so typing
	    // these letters into a numeric field does not zoom or move the tree.
	    PressedW pressedW = new PressedW();
        upperScrollPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("W"), "w");
        upperScrollPane.getActionMap().put("w", pressedW);
		
        PressedA pressedA = new PressedA();
        upperScrollPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("A"), "a");
        upperScrollPane.getActionMap().put("a", pressedA);
        
        PressedS pressedS = new PressedS();
        upperScrollPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("S"), "s");
        upperScrollPane.getActionMap().put("s", pressedS);
        
        PressedD pressedD = new PressedD();
        upperScrollPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("D"), "d");
        upperScrollPane.getActionMap().put("d", pressedD);
        
        // Focus is parked on upperScrollPane so the key bindings work before the user clicks
        // anything; the text-field handlers return focus here for the same reason.
        upperScrollPane.requestFocus();
        
		}

    class PressedW extends AbstractAction {

    	/**
    	 * Same step of 10 percent as the Zoom In button.
    	 */
    	public void actionPerformed(ActionEvent e){
        	if(myMethods.textFieldIsFocusOwner()){}
        		else{
            		myProjectData.zoomFactor=myProjectData.zoomFactor+10;
            		middleScrollPane.repaint();
            		middleScrollPane.revalidate();}
    		}
    	}  

    
    
    class PressedA extends AbstractAction {

    	public void actionPerformed(ActionEvent e){
        	if(myMethods.textFieldIsFocusOwner()){}
        		else{
        			// The listener is removed while the current row is read and expanded and added
        			// back before setSelectionPath, so only the final selection runs the leave and
        			// enter handlers. Row 0 is the root, so moving up stops at row 1; with no
        			// selection getRowForPath gives -1, which also lands on row 1.
        			treePanel.tree.removeTreeSelectionListener(treePanel);
        			TreePath selectionPath=treePanel.tree.getSelectionPath();
        			int rowNumber=treePanel.tree.getRowForPath(selectionPath);
        			treePanel.tree.expandRow(rowNumber);
        	 		if(rowNumber<1){rowNumber=1;}
        	 		else{rowNumber--;}
        	 		TreePath newSelection=treePanel.tree.getPathForRow(rowNumber);	
        			treePanel.tree.addTreeSelectionListener(treePanel);
        	        treePanel.tree.setSelectionPath(newSelection);
        			}
        	}
    	}

    
    
    class PressedS extends AbstractAction {

    	/**
    	 * Same as Zoom Out, including stepping down only while above 10.
    	 */
    	public void actionPerformed(ActionEvent e){
        	if(myMethods.textFieldIsFocusOwner()){}
        		else{
            		if(myProjectData.zoomFactor>10){
                		myProjectData.zoomFactor=myProjectData.zoomFactor-10;}
            		middleScrollPane.repaint();
            		middleScrollPane.revalidate();
        			}
        	}
    	}


    
    class PressedD extends AbstractAction {
    
    	public void actionPerformed(ActionEvent e){
        	if(myMethods.textFieldIsFocusOwner()){}
        		else{
        			// Expanding the current row first makes its children visible, so the next row
        			// is its first child and D walks down the tree in depth order. Example with 12
        			// visible rows: from row 5 to row 6, and from row 11 back to row 1, skipping
        			// the root.
        			treePanel.tree.removeTreeSelectionListener(treePanel);
        			TreePath selectionPath=treePanel.tree.getSelectionPath();
        			int rowNumber=treePanel.tree.getRowForPath(selectionPath);
        			treePanel.tree.expandRow(rowNumber);
        			
        			int rowsDisplayed=treePanel.tree.getRowCount();
        			// wrap around to the first row after the last displayed row
      				if(rowNumber>=rowsDisplayed-1){rowNumber=1;}
      				else{rowNumber++;}
      				TreePath newSelection=treePanel.tree.getPathForRow(rowNumber);	
        			treePanel.tree.addTreeSelectionListener(treePanel);
        			treePanel.tree.setSelectionPath(newSelection);
        			}
			}
		}
	

        /**
         * Help window kept as a separate always-on-top frame. Excluding it from application
         * modality keeps it usable while a modal wizard dialog is open, which matters because the
         * wizard Help buttons open it.
         */
        public class HelpDialog extends JFrame {
        JTextArea textArea = new JTextArea(30, 30);
        JScrollPane scrollPane;

        public HelpDialog() {
            this.setVisible(false);
            this.setTitle("Help");

            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            // Placed from half the screen width and 45 percent wide, so it sits beside the wizard
            // dialogs, which start at 10 percent and are 35 percent wide.
            this.setLocation(screenWidth * 50 / 100, screenHeight * 10 / 100);
            this.setSize(screenWidth * 45 / 100, screenHeight * 80 / 100);
            this.setAlwaysOnTop(true);
            this.setModalExclusionType(javax.swing.JDialog.ModalExclusionType.APPLICATION_EXCLUDE);
            textArea = new JTextArea(5, 20);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
        }

        /**
         * Each call builds a fresh text area and scroll pane in place of the old ones, so the
         * window shows only the latest text. remove goes through the frame's helpDialog field,
         * which holds this same instance.
         */
        public void newText(String inputText) {
            //Replaces previous text by inputText. Opens dialog.
            helpDialog.remove(scrollPane);
            textArea = new JTextArea(5, 20);
            textArea.setText(inputText);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
            this.setVisible(true);
        }
    }

    /**
     * About window, built like the help window but placed on the left side of the screen.
     */
    public class AboutBox extends JFrame {

        JTextArea textArea = new JTextArea(30, 30);
        JScrollPane scrollPane;

        public AboutBox() {
            this.setVisible(false);
            this.setTitle("About SectionToVolume");

            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            this.setLocation(screenWidth * 5 / 100, screenHeight * 10 / 100);
            this.setSize(screenWidth * 40 / 100, screenHeight * 80 / 100);
            this.setAlwaysOnTop(true);
            this.setModalExclusionType(javax.swing.JDialog.ModalExclusionType.APPLICATION_EXCLUDE);

            textArea = new JTextArea(5, 20);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
        }

        public void newText(String inputText) {
            //Replaces previous text by inputText. Opens dialog.
            remove(scrollPane);
            textArea = new JTextArea(5, 20);
            textArea.setText(inputText);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
            this.setVisible(true);
        }
    }


    /**
     * Error window. Unlike help, it keeps every text passed to newText and adds each at the
     * bottom, so several failures from one background run can be read together.
     */
    public class ErrorDialog extends JFrame {

        JTextArea textArea = new JTextArea(30, 30);
        JScrollPane scrollPane;
        /**
         * firstError makes the first message stand alone; later messages are joined after three
         * line breaks.
         */
        boolean firstError = true;
        String errorText = "";

        public ErrorDialog() {
            this.setVisible(false);
            this.setTitle("An error occured");
            // HIDE_ON_CLOSE keeps the instance and its accumulated text, so the next newText shows
            // it again with all earlier messages.
            this.setDefaultCloseOperation(this.HIDE_ON_CLOSE);

            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            this.setLocation(screenWidth * 5 / 100, screenHeight * 10 / 100);
            this.setSize(screenWidth * 40 / 100, screenHeight * 80 / 100);
            this.setAlwaysOnTop(true);
            this.setModalExclusionType(javax.swing.JDialog.ModalExclusionType.APPLICATION_EXCLUDE);

            textArea = new JTextArea(5, 20);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
        }

        public void newText(final String inputText) {
            //Will add new text below previous text. Opens dialog.
            // Background tasks report here too, so the text is always added on the event thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        newText(inputText);
                    }
                });
                return;
            }
            errorDialog.remove(scrollPane);
            if(firstError) {
                errorText = inputText;
                firstError = false;
            }
            else {
                errorText = errorText + '\n' + '\n' + '\n' + inputText;
            }
            textArea = new JTextArea(5, 20);
            textArea.setText(errorText);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            add(scrollPane);
            this.setVisible(true);
        }
    }
    
    
    
    /**
     * First wizard step: choose the project folder and scan it. Each subfolder becomes a subject
     * and each readable image in it a section; CheckForSections fills the tables below and
     * BuildProject reads them later.
     */
    private class CreateProjectDialog1 extends JDialog implements ActionListener {

        File sourceFileLocation;

        //File Lists
        File[] subjectFiles = new File[1000];
        /**
         * sectionFiles[s][k] is the k-th accepted image of subject s in name order. The tables
         * hold 1000 entries per dimension; a folder with more subjects or more images in one
         * subject makes the scan throw, which done reports as a failed scan.
         */
        File[][] sectionFiles = new File[1000][1000];
        int numberOfSubjects = 0;
        String[] subjectNames = new String[1000];
        /**
         * Total accepted images over all subjects; it sets the build monitor's maximum and the
         * number of rows in the section results.
         */
        int numberOfSections = 0;
        String[][] sectionNames = new String[1000][1000];
        /**
         * Largest number of accepted images in any subject; it becomes the level count of
         * ProjectData, the tree arrays and CreateProjectDialog4.
         */
        int highestNumberOfSectionsInSubject;
        /**
         * True where sectionFiles holds an accepted image. It is cleared at the start of each
         * scan, while names and files from an earlier scan stay in their arrays.
         */
        boolean[][] sectionExists = new boolean[1000][1000];

        //Dialog Components
        JButton helpButton;
        JButton cancelButton;
        JButton nextButton;
        JButton ImagesLocationButton;
        JLabel infoLabel = new JLabel("The project folder should contain one folder for each subject (subject folder)");
        JLabel infoLabel2 = new JLabel("Each subject folder should contain one image file for each section");
        JLabel imageLocationLabel = new JLabel("Selected folder:");
        JLabel detectedSubjectsLabel = new JLabel("Detected Subjects: ");
        JLabel detectedSectionsLabel = new JLabel("Detected Sections: ");
        JLabel statusLabel = new JLabel("Status: No folder selected");

        /**
         * Set true at the start of the image pass and cleared by fileIsValidImage on the first
         * size mismatch; done then blocks Next.
         */
        boolean allImagesIsOfSameSize;
        /**
         * -1 means no image has been read yet in this scan; fileIsValidImage takes the first valid
         * image's size as the reference.
         */
        int detectedImageWidth;
        int detectedImageHeight;
        JPanel panel = new JPanel();

        public CreateProjectDialog1() {
            setTitle("Choose source images");
            // Application modal: while shown it blocks input to the main frame, and
            // setVisible(true) does not return to its caller until the dialog is hidden.
            setModalityType(javax.swing.JDialog.ModalityType.APPLICATION_MODAL);
            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            // All wizard dialogs use the same place and size, 10 percent in from the top left and
            // 35 by 80 percent of the screen, so stepping between them keeps the window where it
            // was.
            setLocation(screenWidth * 10 / 100, screenHeight * 10 / 100);
            setSize(screenWidth * 35 / 100, screenHeight * 80 / 100);

            for (int i = 0; i < 1000; i++) {
                for (int j = 0; j < 1000; j++) {
                    sectionExists[i][j] = false;
                }
            }
            helpButton = new JButton("Help");
            helpButton.addActionListener(this);
            ImagesLocationButton = new JButton("Select project folder");
            ImagesLocationButton.addActionListener(this);
            nextButton = new JButton("Next");
            nextButton.addActionListener(this);
            cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(this);


            // Next stays disabled until a scan ends in the Ok state, so the later steps are
            // reached through this button only after a successful scan.
            nextButton.setEnabled(false);
            statusLabel.setForeground(Color.red);

            panel.setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.PAGE_START;
            c.gridwidth = 3;
            //Add InfoLabel
            c.insets = new Insets(20, 5, 5, 5);
            panel.add(infoLabel, c);

            c.insets = new Insets(5, 5, 5, 5);
            c.gridy++;
            panel.add(infoLabel2, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);
            panel.add(ImagesLocationButton, c);
            c.insets = new Insets(5, 5, 5, 5);
            c.gridy++;
            panel.add(imageLocationLabel, c);
            c.insets = new Insets(20, 5, 5, 5);
            c.gridy++;
            panel.add(detectedSubjectsLabel, c);
            c.insets = new Insets(5, 5, 5, 5);
            c.gridy++;
            panel.add(detectedSectionsLabel, c);
            c.insets = new Insets(20, 5, 5, 5);
            c.gridy++;
            panel.add(statusLabel, c);
            c.weightx = 0.3333;
            c.gridy++;

            c.gridwidth = 1;
            c.insets = new Insets(20, 5, 5, 5);

            c.anchor = GridBagConstraints.FIRST_LINE_END;
            c.gridx = 0;
            panel.add(cancelButton, c);

            c.anchor = GridBagConstraints.PAGE_START;
            c.gridx = 1;

            panel.add(helpButton, c);

            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.weighty = 1;
            c.gridx = 2;
            panel.add(nextButton, c);


            getContentPane().removeAll();
            //Add the scroll panel for the edge case that the panel is larger than the screen size.
            add(new JScrollPane(panel));

        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextChoseProjectFolder();
                helpDialog.newText(helpText);
            }
            if (e.getSource() == cancelButton) {
                (this).setVisible(false);
            }
            if (e.getSource() == ImagesLocationButton) {
                
                File file;
                file = new File("");
                JFileChooser fc;
                fc = new JFileChooser(file);
                fc.setFileSelectionMode(fc.DIRECTORIES_ONLY); //This should only find directories
                int dialogResult;
                dialogResult = fc.showOpenDialog(this);
                if (dialogResult == JFileChooser.APPROVE_OPTION) {
                    // The dialog and the frame are both hidden while the worker runs, leaving the
                    // progress monitor as the visible window; done shows both again.
                    createProjectDialog1.setVisible(false);
                    frame.setVisible(false);
                    sourceFileLocation = fc.getSelectedFile();
                    String openLocation = sourceFileLocation.getName();
                    imageLocationLabel.setText("Selected folder: " + openLocation);


                    // The maximum comes from countNumberOfFiles, the entries in the folder plus
                    // the entries inside each of them, which is about one tick per entry the scan
                    // visits.
                    analyzeFolderMonitor = new ProgressMonitor(this, "Checking folder",
                            "Folders checked: 0", 0, myMethods.countNumberOfFiles(sourceFileLocation));
                    // Zero delays make the monitor appear at once instead of after the default
                    // wait.
                    analyzeFolderMonitor.setMillisToDecideToPopup(0);
                    analyzeFolderMonitor.setMillisToPopup(0);

                    //Scan the selected folder in the background
                    CheckForSections checkForSections = new CheckForSections();
                    checkForSections.execute();

                }
            }
            if (e.getSource() == nextButton) {
                (this).setVisible(false);
                createProjectDialog2.setVisible(true);
            }
        }
        
/**
 * Scans the chosen folder on a SwingWorker thread, updating the progress monitor as it goes. It
 * rebuilds the subject and section tables; done then sets the status and the Next button on the
 * event thread.
 */
public class CheckForSections extends SwingWorker<Void, Void> {

        /**
         * Two passes: the first collects subfolders as subjects, the second tests each entry of
         * each subject with fileIsValidImage. Both tick the monitor per entry and stop early on
         * cancel, leaving partial counts that done reports as cancelled.
         */
        @Override
        public Void doInBackground() {

            File[] firstLevelFiles;
            File[][] secondLevelFiles;
            
            firstLevelFiles = new File[1000];
            secondLevelFiles = new File[1000][1000];
            int filesChecked = 0;
            // Reset here rather than in the constructor because the same dialog can scan several
            // folders in a row.
            highestNumberOfSectionsInSubject = 0;
            for (int i = 0; i < 1000; i++) { 
                for (int j = 0; j < 1000; j++) {
                    sectionExists[i][j] = false;
                }
            }
            myMethods.showProgress(analyzeFolderMonitor, filesChecked, "Folders checked: 0");


            // listFiles gives null for a folder it cannot list; sorting null then throws, which
            // ends the worker and reaches done through get().
            firstLevelFiles = sourceFileLocation.listFiles();
            Arrays.sort(firstLevelFiles);
            //Need counter since must allow for non-directories

            numberOfSubjects = 0; //Also reset subject number in case it was previously set
            for (int i = 0; i < firstLevelFiles.length; i++) {
                //Each directory is a subject
                if (firstLevelFiles[i].isDirectory()) {
                    // Subjects are numbered by position among the subfolders in name order; plain
                    // files at the top level are skipped without using an index.
                    subjectFiles[numberOfSubjects] = firstLevelFiles[i];
                    subjectNames[numberOfSubjects] = firstLevelFiles[i].getName();
                    numberOfSubjects++;
                }

                filesChecked++;
                myMethods.showProgress(analyzeFolderMonitor, filesChecked, "Folders checked: " +i);
                if (analyzeFolderMonitor.isCanceled()) {
                    break;
                }


            }
            myMethods.showProgress(analyzeFolderMonitor, filesChecked, "Files checked: 0");



            numberOfSections = 0;
            allImagesIsOfSameSize = true;
            // -1 tells fileIsValidImage that the next valid image sets this scan's reference size.
            detectedImageWidth = -1;
            detectedImageHeight = -1;
            int sectionsInSubjectCounter;
            for (int i = 0; i < numberOfSubjects; i++) {


                sectionsInSubjectCounter = 0;
                secondLevelFiles[i] = subjectFiles[i].listFiles();
                Arrays.sort(secondLevelFiles[i]);
                // listFiles gives no guaranteed order, so subjects and sections are sorted by name.
                // A section's index is its position among the accepted images of its subject in
                // that order, not anything taken from the file name.
                for (int j = 0; j < secondLevelFiles[i].length; j++) {

                    if (secondLevelFiles[i][j].isFile()) {
                        if (myMethods.fileIsValidImage(secondLevelFiles[i][j])) {
                            sectionFiles[i][sectionsInSubjectCounter] = secondLevelFiles[i][j];
                            sectionNames[i][sectionsInSubjectCounter] = secondLevelFiles[i][j].getName();
                            sectionExists[i][sectionsInSubjectCounter] = true;
                            //sectionsInSubjectCounter is the section index within the subject
                            numberOfSections++;
                            sectionsInSubjectCounter++;
                        }

                    }
                    filesChecked++;
                    myMethods.showProgress(analyzeFolderMonitor, filesChecked, "Files checked: " + filesChecked);
                    // Updated per entry so the value is right even when the loop breaks on cancel.
                    // Example: subjects with 3, 5 and 4 images give 5, so every subject gets five
                    // level slots and the 3-image subject leaves slots 3 and 4 empty.
                    if (sectionsInSubjectCounter > highestNumberOfSectionsInSubject) {
                        highestNumberOfSectionsInSubject = sectionsInSubjectCounter;
                    }

                    if (analyzeFolderMonitor.isCanceled()) {
                        break;
                    }


                }
                // The cancel check inside only leaves the file loop; this one leaves the subject
                // loop.
                if (analyzeFolderMonitor.isCanceled()) {
                    break;
                }


            }
            return null;
        }

        @Override
        public void done() {
            // The counts are shown even for a cancelled or failed scan, so the user sees how far
            // it got.
            detectedSubjectsLabel.setText("Detected Subjects: " + numberOfSubjects);
            detectedSectionsLabel.setText("Detected Sections: " + numberOfSections);
            //Check categories:
            if (analyzeFolderMonitor.isCanceled()) {
                nextButton.setEnabled(false);
                statusLabel.setForeground(Color.red);
                statusLabel.setText("Status: Cancelled by user");
            } else if (numberOfSections == 0) {
                nextButton.setEnabled(false);
                statusLabel.setForeground(Color.red);
                statusLabel.setText("Status: No sections detected");
            } 
            else if (allImagesIsOfSameSize == false) {
                nextButton.setEnabled(false);
                statusLabel.setForeground(Color.red);
                statusLabel.setText("All images has to be of the same size");
            }
            else {
                nextButton.setEnabled(true);
                statusLabel.setForeground(Color.green);
                statusLabel.setText("Status: Ok to proceed");                    
            }
            // A scan that failed part way, e.g. on a folder it could not list, must not proceed.
            try {
                get();
            } catch (Exception error) {
                analyzeFolderMonitor.close();
                nextButton.setEnabled(false);
                statusLabel.setForeground(Color.red);
                statusLabel.setText("Status: Could not scan the folder (" + error.getCause() + ")");
            }
            //Create the createProjectDialog4 with appropriate highest number of sections 
            createProjectDialog4 = new CreateProjectDialog4(highestNumberOfSectionsInSubject);
            // The frame is shown before the dialog because the modal setVisible(true) below does
            // not return until the user leaves this step.
            frame.setVisible(true);
            frame.repaint();
            createProjectDialog1.setVisible(true);
        }
    }
    }
    
    /**
     * Second wizard step: choose the folder the project is written to. Next is enabled only for an
     * existing, empty folder.
     */
    private class CreateProjectDialog2 extends JDialog implements ActionListener {

        String result;
        File saveFileLocation;
        JLabel infoLabel = new JLabel("The folder where the project should be saved has to be empty");
        JLabel saveLocationLabel = new JLabel("Selected folder:");
        JLabel statusLabel = new JLabel("Status: No Folder Selected");
        JButton saveLocationButton;
        JButton previousButton;
        JButton nextButton;
        JButton helpButton;
        JPanel panel = new JPanel();

        public CreateProjectDialog2() {
            setTitle("Choose save location");

            int screenWidth;
            int screenHeight;
            screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            setLocation(screenWidth * 10 / 100, screenHeight * 10 / 100);
            setSize(screenWidth * 35 / 100, screenHeight * 80 / 100);
            setModalityType(javax.swing.JDialog.ModalityType.APPLICATION_MODAL);

            saveLocationButton = new JButton("Select save folder");
            saveLocationButton.addActionListener(this);
            previousButton = new JButton("Previous");
            previousButton.addActionListener(this);
            nextButton = new JButton("Next");
            nextButton.addActionListener(this);
            nextButton.setEnabled(false);
            helpButton = new JButton("Help");
            helpButton.addActionListener(this);


            statusLabel.setBackground(Color.black);
            statusLabel.setForeground(Color.red);
            panel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 3;
            c.anchor = GridBagConstraints.PAGE_START;
            c.insets = new Insets(20, 5, 5, 5);
            panel.add(infoLabel, c);
            c.gridy++;
            panel.add(saveLocationButton, c);
            c.insets = new Insets(5, 5, 5, 5);
            c.gridy++;
            panel.add(saveLocationLabel, c);
            c.insets = new Insets(20, 5, 5, 5);
            c.gridy++;
            panel.add(statusLabel, c);
            c.weighty = 1;
            c.weightx = 0.3333;
            c.gridy++;
            c.gridwidth = 1;
            c.gridx = 0;
            c.anchor = GridBagConstraints.FIRST_LINE_END;
            panel.add(previousButton, c);
            c.anchor = GridBagConstraints.PAGE_START;
            c.gridx = 1;
            panel.add(helpButton, c);
            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.gridx = 2;

            panel.add(nextButton, c);
            getContentPane().removeAll();
            add(new JScrollPane(panel));
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == saveLocationButton) {
                
                File[] filesInFolder;
                filesInFolder = new File[1000];
                File file;
                file = new File("");
                JFileChooser fc;
                fc = new JFileChooser(file);
                fc.setFileSelectionMode(fc.DIRECTORIES_ONLY);
                int dialogResult;
                dialogResult = fc.showOpenDialog(this);
                if (dialogResult == JFileChooser.APPROVE_OPTION) {
                    saveFileLocation = fc.getSelectedFile();
                    String openLocation = saveFileLocation.getName();
                    saveLocationLabel.setText("Selected folder: " + openLocation);
                    //The folder contents have to be checked before proceeding
                    int numberOfFilesInFolder = 0;
                    // A selection that is not an existing folder leaves the count at 0, and the
                    // first check below reports it instead of treating it as empty.
                    if (saveFileLocation.isDirectory()) {


                        filesInFolder = saveFileLocation.listFiles();
                        numberOfFilesInFolder = filesInFolder.length;

                    }
                    if (!saveFileLocation.isDirectory()) {
                        statusLabel.setForeground(Color.red);
                        statusLabel.setText("Status: Not a folder");
                        nextButton.setEnabled(false);
                    }
                    // An empty folder is required because the build writes files with fixed names,
                    // such as ConversionImage, ProjectData.ser and s.k.OriginalImage, into it.
                    if (saveFileLocation.isDirectory() && numberOfFilesInFolder > 0) {
                        nextButton.setEnabled(false);
                        statusLabel.setForeground(Color.red);
                        statusLabel.setText("Status: Folder is not empty");
                    }
                    if (saveFileLocation.isDirectory() && numberOfFilesInFolder == 0) {
                        nextButton.setEnabled(true);
                        statusLabel.setText("Status: Ok to proceed");
                        statusLabel.setForeground(Color.green);
                    }
                }
            }
            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextChoseSaveFolder();
                helpDialog.newText(helpText);
            } 
            if (e.getSource() == previousButton) {
                (this).setVisible(false);
                // Previous reopens step 1 with its earlier scan results still in place, so no
                // rescan is needed.
                createProjectDialog1.setVisible(true);
            }

            if (e.getSource() == nextButton) {
                (this).setVisible(false);
                createProjectDialog3.setVisible(true);
            }
        }
    }

	/**
	 * <p>
	 * Dialog 3 in the stepwise creation of a project file, 
	 * where the user chooses a conversion image.
	 * </p>
	 * <p>
	 * The image should preferably contain an object of known size, 
	 * in order to convert pixels to mm.
	 * </p>
	 */

	private class CreateProjectDialog3 extends JDialog implements ActionListener {

		/**
		 * Read by BuildProject, which re-encodes this image into the project folder.
		 */
		File conversionFileLocation;
		
		JLabel infoLabel = new JLabel("The conversion image is used to convert pixels to mm.");
		JLabel infoLabel2 = new JLabel("It preferably contains an object of known size.");
		JLabel locationLabel = new JLabel("Selected file:");
		JLabel statusLabel = new JLabel("Status: No file selected");
		
		JButton helpButton;
		JButton conversionButton;
		JButton previousButton;
		JButton nextButton;

		JPanel panel = new JPanel();

		public CreateProjectDialog3() {
			setTitle("Choose conversion image");
			
			int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();

			setLocation(screenWidth * 10/100, screenHeight * 10/100);
			setSize(screenWidth * 35/100, screenHeight * 80/100);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			helpButton = new JButton("Help");
			helpButton.addActionListener(this);

			conversionButton = new JButton("Select Conversion Image");
			conversionButton.addActionListener(this);

			previousButton = new JButton("Previous");
			previousButton.addActionListener(this);

			nextButton = new JButton("Next");
			nextButton.addActionListener(this);
			nextButton.setEnabled(false);
			
			statusLabel.setForeground(Color.red);


			panel.setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.PAGE_START;
			c.insets = new Insets(15, 5, 5, 5);
			c.gridwidth = 3;
			panel.add(infoLabel, c);
			
			c.insets = new Insets(5, 5, 5, 5);
			c.gridy++;
			panel.add(infoLabel2, c);
			
			c.insets = new Insets(20, 5, 5, 5);
			c.gridy++;
			panel.add(conversionButton, c);

			c.insets = new Insets(5, 5, 5, 5);
			c.gridy++;
			panel.add(locationLabel, c);

			c.insets = new Insets(20, 5, 5, 5);
			c.gridy++;
			panel.add(statusLabel, c);

			c.gridy++;
			c.gridx = 0;
			c.weightx = 0.3333;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			panel.add(previousButton, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			panel.add(helpButton, c);
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.weighty = 1.0;
			c.gridx = 2;
			c.gridwidth = 1;
			panel.add(nextButton, c);
			

			getContentPane().removeAll();
			add(new JScrollPane(panel));
		}

		
		public void actionPerformed(ActionEvent e) {
			
			if (e.getSource() == helpButton) {
				String helpText = myMethods.getHelpTextChoseConversionImage();
				helpDialog.newText(helpText);
			}

			if (e.getSource() == conversionButton) {
				
				
				File file = new File("");
				JFileChooser fc = new JFileChooser(file);
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				
				int dialogResult = fc.showOpenDialog(this);
				if (dialogResult == JFileChooser.APPROVE_OPTION) {
					
					conversionFileLocation = fc.getSelectedFile();
					
					String openLocation = conversionFileLocation.getName();
					locationLabel.setText("Selected file: " + openLocation);
					
					//Just assume it can be open and that it is size OK for now!
					createProjectDialog1.allImagesIsOfSameSize = true;
					
					// The flag was reset just above, so this outcome depends on this image alone:
					// fileIsValidImage compares its width and height with detectedImageWidth and
					// detectedImageHeight from the folder scan and clears the flag on a
					// difference. A file ImageIO cannot decode takes the last branch.
					if (myMethods.fileIsValidImage(conversionFileLocation)) {
						if (createProjectDialog1.allImagesIsOfSameSize) {
							statusLabel.setText("Ok to proceed");
							nextButton.setEnabled(true);
							statusLabel.setForeground(Color.green);
						} else {
							statusLabel.setText("Has to be of same size as section images");
							nextButton.setEnabled(false);
							statusLabel.setForeground(Color.red);
						}
					} else {
						statusLabel.setText("Status: Could not read image format");
						statusLabel.setForeground(Color.red);
						nextButton.setEnabled(false);
					}
				}
			}
				
			if (e.getSource() == previousButton) {
				setVisible(false);
				createProjectDialog2.setVisible(true);
			}

			if (e.getSource() == nextButton) {
				setVisible(false);
				// Opens the createProjectDialog4 field, which each scan replaces, so the level
				// dialog matches the latest scan.
				createProjectDialog4.setVisible(true);
			}
		}
	}
	
	
	/**
	 * The Dialog where the bregma levels are set.
	 * The levels are initially numbered 0, 1, 2, ...
	 */
	private class CreateProjectDialog4 extends JDialog implements ActionListener {
		
		String result;
		/**
		 * levels[k] is the level given to section index k of every subject; BuildProject copies it
		 * into bregmaLevels.
		 */
		double[] levels;
		double firstLevel = 0;
		double distance = 1;
		
		JLabel firstInfo = new JLabel("Use this for equally spaced sections:");
		JLabel info = new JLabel("Otherwise enter levels manually here:");
		JLabel firstLevelLabel = new JLabel("First bregma level:");
		JTextField firstLevelTextField = new JTextField("0", 5);
		JLabel firstLevelResultLabel = new JLabel("0");
		JLabel distanceLabel = new JLabel("Distance between sections:");
		JTextField distanceTextField = new JTextField("1", 5);
		JLabel distanceResultLabel = new JLabel("0");
		JButton calculateButton;
		
		JButton helpButton;
		JButton previousButton;
		JButton nextButton;
				
		int numberOfBregmaLevels;
		JLabel[] bregmaLevelLabel;
		JTextField[] bregmaLevelTextFields;
		JLabel[] bregmaLevelResultLabel;
		
		/**
		 * Starts green and Ok because the default levels 0, 1, 2, ... already pass the check.
		 */
		JLabel statusLabel = new JLabel("Ok to proceed");
		JPanel panel = new JPanel();
		
		/**
		 * Result of the last readTextFields; Next moves on only when it is true.
		 */
		boolean allOK = true;
		
		public CreateProjectDialog4(int initNumberOfBregmaLevels) {
			
			setTitle("Enter bregma levels");
			
			int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();

			setLocation(screenWidth * 10/100, screenHeight * 10/100);
			setSize(screenWidth * 35/100, screenHeight * 80/100);
	
			this.numberOfBregmaLevels = initNumberOfBregmaLevels;
			levels = new double[numberOfBregmaLevels];
			
			bregmaLevelLabel = new JLabel[numberOfBregmaLevels];
			bregmaLevelTextFields = new JTextField[numberOfBregmaLevels];
			bregmaLevelResultLabel = new JLabel[numberOfBregmaLevels];
			
			statusLabel.setForeground(Color.green);
			
			// Every key release re-reads all fields, so the result labels, Calculate and Next
			// follow the text as it is typed. The pressed and typed callbacks do nothing.
			KeyListener keyListener = new KeyListener() {
			
				public void keyPressed(KeyEvent keyEvent) {
					printIt("Pressed", keyEvent);
				}
	
				public void keyReleased(KeyEvent keyEvent) {
					printIt("Released", keyEvent);
					
					// Goes through the frame's createProjectDialog4 field; keys arrive only while
					// a level dialog is shown, and the shown one is the dialog that field holds.
					createProjectDialog4.readTextFields();
				}
	
				public void keyTyped(KeyEvent keyEvent) {
					printIt("Typed", keyEvent);
				}
	
				private void printIt(String title, KeyEvent keyEvent) {
				}
			};
			
			firstLevelTextField.addKeyListener(keyListener);
			distanceTextField.addKeyListener(keyListener);
			
			// Defaults 0, 1, 2, ... are strictly increasing, so a fresh dialog passes the check
			// and shows Ok.
			for ( int i = 0 ; i < numberOfBregmaLevels ; i++ ) {
				bregmaLevelLabel[i] = new JLabel("Bregma level " + (i+1) + ":");
				bregmaLevelTextFields[i] = new JTextField("" + i, 5);
				
				bregmaLevelTextFields[i].addKeyListener(keyListener);
				
				bregmaLevelResultLabel[i] = new JLabel("" +  i);
			}
			
			setUpWindow();
			
		}

		/**
		 * Clears and rebuilds the whole layout and creates new Calculate, Help, Previous and Next
		 * buttons; it ends with readTextFields so the status matches the fields.
		 */
		public void setUpWindow() {
						
			getContentPane().removeAll();
			panel.removeAll();
			add(new JScrollPane(panel));
			
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			
			calculateButton = new JButton("Calculate levels");
			calculateButton.addActionListener(this);
			
			helpButton = new JButton("Help");
			helpButton.addActionListener(this);
			
			previousButton = new JButton("Previous");
			previousButton.addActionListener(this);
			
			nextButton = new JButton("Next");
			nextButton.addActionListener(this);


			panel.setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.gridwidth = 1;
			c.insets = new Insets(30, 5, 20, 5);
			c.anchor = GridBagConstraints.PAGE_START;
			panel.add(firstInfo, c);
			
			
			c.gridwidth = 1; c.insets = new Insets(5, 5, 5, 5);
			c.gridx = 0; c.gridy = 1;
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			panel.add(firstLevelLabel, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			panel.add(firstLevelTextField, c);
			c.gridx = 2;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			panel.add(firstLevelResultLabel, c);
			
			c.insets = new Insets(5, 5, 5, 5);
			c.gridx = 0; c.gridy = 2;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			panel.add(distanceLabel, c);
			c.gridx = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			panel.add(distanceTextField, c);
			c.gridx = 2;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			panel.add(distanceResultLabel, c);
			
			c.anchor = GridBagConstraints.PAGE_START;
			
			c.gridx = 1; c.gridy = 3;
			c.gridwidth = 1;
			panel.add(calculateButton, c);

			
			c.gridx = 1; c.gridy = 4; c.gridwidth = 1;
			c.insets = new Insets(30, 5, 5, 5);
			panel.add(info, c);
			
			
			c.gridwidth = 1; c.insets = new Insets(5, 5, 5, 5);
			for ( int i = 0 ; i < numberOfBregmaLevels ; i++ ) {
				// Level rows start at grid row 5, after the heading, first level, distance,
				// Calculate and manual-entry heading in rows 0 to 4.
				c.gridy = i+5;
				c.anchor = GridBagConstraints.FIRST_LINE_END;
				c.gridx = 0;
				panel.add(bregmaLevelLabel[i], c);
				c.anchor = GridBagConstraints.PAGE_START;
				c.gridx = 1;
				panel.add(bregmaLevelTextFields[i], c);
				c.anchor = GridBagConstraints.FIRST_LINE_START;
				c.gridx = 2;
				panel.add(bregmaLevelResultLabel[i], c);
			}
			
			c.gridwidth = 1;
			// Status and buttons go below the last level row, so their rows depend on the level
			// count: 5 levels put the status in row 11 and the buttons in row 12.
			c.gridy = numberOfBregmaLevels + 6; 
			c.gridx = 1;
			c.anchor = GridBagConstraints.PAGE_START;
			c.insets = new Insets(30, 5, 5, 5);
			panel.add(statusLabel, c);

			c.weighty = 1.0;
			c.anchor = GridBagConstraints.FIRST_LINE_END;
			c.gridx = 0; c.weightx = 0.3333; c.gridy = numberOfBregmaLevels + 7; c.gridwidth = 1;
			c.insets = new Insets(30, 5, 5, 5);
			panel.add(previousButton, c);
			c.anchor = GridBagConstraints.PAGE_START;
			c.gridx = 1;
			panel.add(helpButton, c);
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.gridx = 2;
			panel.add(nextButton, c);
			

			readTextFields();
			
			this.repaint();
		}
		
		public void readTextFields() {
			
			// Calculate is enabled first and then disabled by an invalid first level or distance
			// below.
			calculateButton.setEnabled(true);
			
			result = firstLevelTextField.getText();
			try {
				this.firstLevel = Double.parseDouble(result);
				firstLevelResultLabel.setForeground(Color.green);
				firstLevelResultLabel.setText(result);
			} catch (NumberFormatException error) {
				firstLevelResultLabel.setForeground(Color.red);
				firstLevelResultLabel.setText("Not a number");
				calculateButton.setEnabled(false);
			}
			
			result = distanceTextField.getText();
			try {
				this.distance = Double.parseDouble(result);
				distanceResultLabel.setForeground(Color.green);
				distanceResultLabel.setText(result);
				
				// A zero distance would give every level the same value, which the monotone check
				// below rejects.
				if (distance == 0) {
					distanceResultLabel.setForeground(Color.red);
					distanceResultLabel.setText("Can't be 0");
					calculateButton.setEnabled(false);
				}
				
			} catch (NumberFormatException error) {
				distanceResultLabel.setForeground(Color.red);
				distanceResultLabel.setText("Not a number");
				calculateButton.setEnabled(false);
			}
					
			allOK = true;
			
			for ( int i = 0 ; i < numberOfBregmaLevels ; i++ ) {		
				
				result = bregmaLevelTextFields[i].getText();
				try {
					levels[i] = Double.parseDouble(result);
					bregmaLevelResultLabel[i].setForeground(Color.green);
					bregmaLevelResultLabel[i].setText(result);
				} catch (NumberFormatException error) {
					bregmaLevelResultLabel[i].setForeground(Color.red);
					bregmaLevelResultLabel[i].setText("Not a number");
					allOK = false;
				}
			}
			
			//Check that the numbering is correct, either continously increasing or decreasing
			boolean allIncreasing = true;
			boolean allDecreasing = true;
			
			// A strictly increasing or strictly decreasing list passes; a repeated value fails
			// both tests. Example: 0, 1, 1 fails and 3, 2, 1 passes. With a single level the loop
			// does not run and both flags stay true.
			if ( allOK ) {
				for  ( int i = 0 ; i < numberOfBregmaLevels - 1 ; i++ ) {
					if (levels[i] >= levels[i+1]) {
						allIncreasing = false;
					}
					
					if (levels[i] <= levels[i+1]) {
						allDecreasing = false;
					}
				}
			}
			
			//Set status report and make next button (in)active
			
			if (!allOK) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText("A non-number entered");
				nextButton.setEnabled(false);
			} else if (!allIncreasing && !allDecreasing) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText("Values must continously increase or decrease");
				nextButton.setEnabled(false);
				// allOK is cleared here too, so Next's own check refuses a list that is not
				// monotone.
				allOK = false;
			} else {
				statusLabel.setForeground(Color.green);
				statusLabel.setText("Ok to proceed");
				nextButton.setEnabled(true);
			}
			
		}

		public void actionPerformed(ActionEvent e) {
			
			if (e.getSource() == calculateButton) {
				
				// The defaults are reset before parsing, so a bad entry falls back: if only the
				// distance fails, the parsed first level is kept with distance 1; if the first
				// level fails, the distance is not parsed and 0 and 1 are used.
				firstLevel = 0;
				distance = 1;
				double newLevel = 0;
				double multiplier = 1;
				
				try {
					
					result = firstLevelTextField.getText();
					firstLevel = Double.parseDouble(result);
					
					result = distanceTextField.getText();
					distance = Double.parseDouble(result);
				
				} catch (NumberFormatException error) { }
					
				
				for ( int i = 0 ; i < numberOfBregmaLevels ; i++ ) {
					multiplier = i;
			     	// Level k is first + k * distance, rounded to three decimals to drop
			     	// floating-point tails. Example: first 0, distance 0.1, k 3 gives
			     	// 0.30000000000000004, which becomes 0.3.
			     	newLevel = firstLevel + multiplier*distance;
			     	
			     	// Round to three decimals
			     	double tempDouble = Math.round(newLevel * 1000) / 1000.0;
			     			     			     	
			     	bregmaLevelTextFields[i].setText("" + tempDouble);
				}
				
				// setText fires no key events, so the fields are validated explicitly after
				// filling them.
				readTextFields();
			}
			
			if (e.getSource() == helpButton) {
				String helpText = myMethods.getHelpTextBregmaLevels();
				helpDialog.newText(helpText);
			}

			if (e.getSource() == previousButton) {
				setVisible(false);
				createProjectDialog3.setVisible(true);
			}

			if (e.getSource() == nextButton) {
				// Re-read on Next so the decision uses the current text, not the state after the
				// last key release.
				readTextFields();
				if (allOK) {
					setVisible(false);
				    createProjectDialog5.setVisible(true);
				}
			}
		}
	}
    /**
     * Fifth wizard step: number, names and pixel type of the user defined areas. Create project
     * then builds the project from the answers of all five steps.
     */
    private class CreateProjectDialog5 extends JDialog implements ActionListener {

        /**
         * Field initialisers run before this body even though the fields are declared at the end
         * of the class, so numberOfUDA is 3 and numberOfUDATextField exists here.
         */
        public CreateProjectDialog5() {
            setTitle("Enter user defined areas");
            int screenWidth = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
            int screenHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
            this.setLocation(screenWidth * 10 / 100, screenHeight * 10 / 100);
            this.setSize(screenWidth * 35 / 100, screenHeight * 80 / 100);

            // The count field acts on Enter; Decrease and Increase act immediately.
            numberOfUDATextField.addActionListener(this);

            udaTextFields = new JTextField[numberOfUDA];
            tissueRadioButton = new JRadioButton[numberOfUDA];
            backgroundRadioButton = new JRadioButton[numberOfUDA];
            bothRadioButton = new JRadioButton[numberOfUDA];
            buttonGroup = new ButtonGroup[numberOfUDA];

            for (int i = 0; i < numberOfUDA; i++) {
                udaTextFields[i] = new JTextField("Area " + (i + 1), 20);
            }

            setUpWindow();
        }

        /**
         * Rebuilds the content pane. Radio buttons are created here with Both selected, so any
         * change of count resets each area's choice, and the callers recreate the name fields,
         * which resets names to Area 1, Area 2 and so on.
         */
        public void setUpWindow() {

            Container cp = this.getContentPane();
            cp.removeAll();

            panel.removeAll();

            cp.add(new JScrollPane(panel));
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            helpButton = new JButton("Help");
            helpButton.addActionListener(this);

            decreaseButton = new JButton("Decrease");
            decreaseButton.addActionListener(this);

            increaseButton = new JButton("Increase");
            increaseButton.addActionListener(this);

            createProjectButton = new JButton("Create project");
            createProjectButton.addActionListener(this);

            previousButton = new JButton("Previous");
            previousButton.addActionListener(this);

            panel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(30, 5, 0, 5);
            c.anchor = GridBagConstraints.PAGE_START;
            c.gridwidth = 1;
            c.gridx = 1;
            c.gridy = 0;
            panel.add(firstInfo, c);

            // c.insets is c's own Insets object, so changing top in place affects only the
            // components added after it.
            c.insets.top = 10;
            c.gridx = 0;
            c.gridy = 1;
            panel.add(decreaseButton, c);

            numberOfUDATextField.setText("" + numberOfUDA);
            c.gridx = 1;
            c.gridy = 1;
            c.gridwidth = 1;
            panel.add(numberOfUDATextField, c);

            c.gridx = 2;
            c.gridy = 1;
            c.gridwidth = 1;
            panel.add(increaseButton, c);

            c.insets.top = 40;
            for (int i = 0; i < numberOfUDA; i++) {
                c.gridx = 0;
                // Area i uses two rows, its name in row 2i+2 and its radio buttons in row 2i+3;
                // with 3 areas the names use rows 2, 4 and 6 and the bottom buttons row 8.
                c.gridy = i * 2 + 2;
                c.gridwidth = 3;
                panel.add(udaTextFields[i], c);
                tissueRadioButton[i] = new JRadioButton("Tissue");
                backgroundRadioButton[i] = new JRadioButton("Background");
                bothRadioButton[i] = new JRadioButton("Both", true);
                buttonGroup[i] = new ButtonGroup();
                buttonGroup[i].add(tissueRadioButton[i]);
                buttonGroup[i].add(backgroundRadioButton[i]);
                buttonGroup[i].add(bothRadioButton[i]);
                c.gridx = 0;
                c.gridy = i * 2 + 3;
                c.gridwidth = 1;
                c.insets.top = 10;
                panel.add(tissueRadioButton[i], c);
                c.gridx = 1;
                panel.add(backgroundRadioButton[i], c);
                c.gridx = 2;
                panel.add(bothRadioButton[i], c);
                c.insets.top = 40;
            }

            c.weighty = 1;
            c.gridx = 2;
            c.gridy = numberOfUDA * 2 + 2;
            c.gridwidth = 1;
            c.insets.top = 40;
            c.insets.bottom = 40;
            c.gridx = 0;
            panel.add(previousButton, c);
            c.gridx = 1;
            panel.add(helpButton, c);
            c.gridx = 2;
            panel.add(createProjectButton, c);

        }

        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextUDA();
                helpDialog.newText(helpText);
            }

            if (e.getSource() == numberOfUDATextField) {

                try {
                    // Text that is not a number throws before numberOfUDA changes, so the count
                    // and layout stay as they were. Like Decrease, the count stops at 0.
                    numberOfUDA = Math.max(0, Integer.parseInt(numberOfUDATextField.getText()));
                    // Hiding and showing again makes the modal dialog lay out the rebuilt panel.
                    this.setVisible(false);
                    udaTextFields = new JTextField[numberOfUDA];
                    tissueRadioButton = new JRadioButton[numberOfUDA];
                    backgroundRadioButton = new JRadioButton[numberOfUDA];
                    bothRadioButton = new JRadioButton[numberOfUDA];
                    buttonGroup = new ButtonGroup[numberOfUDA];
                    for (int i = 0; i < numberOfUDA; i++) {
                        udaTextFields[i] = new JTextField("Area " + (i + 1), 20);
                    }
                    this.setUpWindow();
                    this.setVisible(true);
                } catch (Exception error) {

                }
            }

            if (e.getSource() == decreaseButton) {
                // Stops at 0, so a project with no user defined areas is possible.
                if (numberOfUDA > 0)
                    numberOfUDA--;
                this.setVisible(false);
                numberOfUDATextField.setText("" + numberOfUDA);
                udaTextFields = new JTextField[numberOfUDA];
                tissueRadioButton = new JRadioButton[numberOfUDA];
                backgroundRadioButton = new JRadioButton[numberOfUDA];
                bothRadioButton = new JRadioButton[numberOfUDA];
                buttonGroup = new ButtonGroup[numberOfUDA];
                for (int i = 0; i < numberOfUDA; i++) {
                    udaTextFields[i] = new JTextField("Area " + (i + 1), 20);
                }
                this.setUpWindow();
                this.setVisible(true);
            }

            if (e.getSource() == increaseButton) {
                numberOfUDA++;
                this.setVisible(false);
                numberOfUDATextField.setText("" + numberOfUDA);
                udaTextFields = new JTextField[numberOfUDA];
                tissueRadioButton = new JRadioButton[numberOfUDA];
                backgroundRadioButton = new JRadioButton[numberOfUDA];
                bothRadioButton = new JRadioButton[numberOfUDA];
                buttonGroup = new ButtonGroup[numberOfUDA];
                for (int i = 0; i < numberOfUDA; i++) {
                    udaTextFields[i] = new JTextField("Area " + (i + 1), 20);
                }
                this.setUpWindow();
                this.setVisible(true);
            }

            if (e.getSource() == createProjectButton) {

                // BuildProject reads these plain arrays, not the Swing components, when it runs on
                // its worker thread.
                dialogUdaNames = new String[numberOfUDA];
                dialogIncludeBackground = new boolean[numberOfUDA];
                dialogIncludeTissue = new boolean[numberOfUDA];
                for (int i = 0; i < numberOfUDA; i++) {
                    dialogUdaNames[i] = udaTextFields[i].getText();
                    // Each group starts with Both selected and its ButtonGroup keeps one button
                    // selected, so one of the three branches sets the pair for each area.
                    if (tissueRadioButton[i].isSelected()) {
                        dialogIncludeTissue[i] = true;
                        dialogIncludeBackground[i] = false;
                    }

                    if (backgroundRadioButton[i].isSelected()) {
                        dialogIncludeTissue[i] = false;
                        dialogIncludeBackground[i] = true;
                    }

                    if (bothRadioButton[i].isSelected()) {
                        dialogIncludeTissue[i] = true;
                        dialogIncludeBackground[i] = true;
                    }
                }

                try {
                    this.setVisible(false);
                    // createNewProject starts a background build and returns at once; the frame
                    // stays hidden until the build's done runs.
                    myProject.createNewProject();
                } catch (Exception error) {
                }
                this.setVisible(false);
            }

            if (e.getSource() == previousButton) {
                this.setVisible(false);
                createProjectDialog4.setVisible(true);
            }

        }

        JLabel firstInfo = new JLabel("Enter Number Of User Defined Areas");
        /**
         * Default of three areas, matching the text field's initial "3".
         */
        int numberOfUDA = 3;
        JTextField[] udaTextFields;
        String[] dialogUdaNames;
        boolean[] dialogIncludeBackground;
        boolean[] dialogIncludeTissue;
        JTextField numberOfUDATextField = new JTextField("3", 5);

        JButton helpButton;
        JButton increaseButton;
        JButton decreaseButton;

        JRadioButton[] tissueRadioButton;
        JRadioButton[] backgroundRadioButton;
        JRadioButton[] bothRadioButton;
        ButtonGroup[] buttonGroup;

        JButton createProjectButton;
        JButton previousButton;

        JPanel panel = new JPanel();
    }

    /**
     * Creates a project from the wizard answers, or rebuilds the tree for a project that was
     * opened.
     */
    private class Project {

        public void createNewProject() {
            // The maximum is the scan's section count, matching the one tick per copied section in
            // BuildProject.
            progressMonitor = new ProgressMonitor(null, "Building Project", "Sections analyzed: 0", 0, createProjectDialog1.numberOfSections);
            progressMonitor.setMillisToDecideToPopup(0);
            progressMonitor.setMillisToPopup(0);

            final Project.BuildProject buildProjectTask = new Project.BuildProject();
            // The frame is hidden until done shows it, so the user cannot act on half-built data.
            frame.setVisible(false);
            buildProjectTask.execute();
        }

        public class BuildProject extends SwingWorker<Void, Void> {
            /**
             * Runs off the event thread. It replaces myProjectData and treePanel, copies each
             * section image into the project folder, saves a blank SectionData per section,
             * records names and levels, and analyses each section and then each subject, so the
             * new project opens with results filled in.
             */
            @Override
            public Void doInBackground() {
                int sectionsAnalyzed = 0;
                // Levels are sized by the largest subject, so ProjectData index [s][k] uses the
                // same k as the scan's sectionFiles[s][k].
                myProjectData = new ProjectData(createProjectDialog1.numberOfSubjects, createProjectDialog1.highestNumberOfSectionsInSubject, createProjectDialog5.numberOfUDA, createProjectDialog1.numberOfSections);
                // The new tree is filled during the build but only placed in leftScrollPane by
                // done.
                treePanel = new TreePanel(createProjectDialog1.numberOfSubjects, createProjectDialog1.highestNumberOfSectionsInSubject, createProjectDialog5.numberOfUDA);
                // From here on getOriginalImageFileName and getSectionDataFileName point into the
                // save folder.
                myProjectData.projectLocation = createProjectDialog2.saveFileLocation.getPath();

                // The scan's common image size; every SectionData mark array is created at this
                // size.
                myProjectData.imageWidth = createProjectDialog1.detectedImageWidth;
                myProjectData.imageHeight = createProjectDialog1.detectedImageHeight;
                // Has to follow the new ProjectData, since these arrays are sized by its
                // numberOfUDA.
                for (int i = 0; i < myProjectData.numberOfUDA; i++) {
                    myProjectData.UDAnames[i] = createProjectDialog5.dialogUdaNames[i];
                    myProjectData.includeBackground[i] = createProjectDialog5.dialogIncludeBackground[i];
                    myProjectData.includeTissue[i] = createProjectDialog5.dialogIncludeTissue[i];
                }

                try {
                    String conversionFileName = myProjectData.projectLocation + "/ConversionImage";
                    File conversionFile = new File(conversionFileName);
                    // The conversion image is re-encoded as JPEG under the fixed name
                    // ConversionImage with no extension; ImageIO.read finds a reader from the file
                    // content, so generateConversionImage can read it back.
                    ImageIO.write(ImageIO.read(createProjectDialog3.conversionFileLocation), "JPG", conversionFile);

                } catch (IOException error) {
                    errorDialog.newText(myMethods.getErrorText("Could not copy the conversion image: " + error));
                }
                for (int i = 0; i < createProjectDialog1.numberOfSubjects; i++) {
                    // Subject nodes are added after the four fixed nodes, so with only the root
                    // expanded the subjects start at tree row 5.
                    treePanel.addSubjectToTree(i, createProjectDialog1.subjectNames[i]);
                    myProjectData.subjectNameList[i] = createProjectDialog1.subjectNames[i];
                }
                // Starts as a 2000 by 2000 blank and then holds the last section image read; if a
                // read fails, the previous image's size is used for the arrays below and for the
                // zoom fit.
                BufferedImage originalImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
                int UDAcounter;

                for (int subjectCounter = 0; subjectCounter < createProjectDialog1.numberOfSubjects; subjectCounter++) {
                    for (int sectionCounter = 0; sectionCounter < createProjectDialog1.highestNumberOfSectionsInSubject; sectionCounter++) {

                        if (createProjectDialog1.sectionExists[subjectCounter][sectionCounter]) {
                            // Names look like <save folder>/2.0.OriginalImage for subject 2,
                            // section 0. The image is re-encoded as JPEG, so later analysis reads
                            // these copies rather than the source files.
                            String originalImageFileName = myMethods.getOriginalImageFileName(subjectCounter, sectionCounter);
                            File saveImageFile = new File(originalImageFileName);
                            try {
                                originalImage = ImageIO.read(createProjectDialog1.sectionFiles[subjectCounter][sectionCounter]);
                                ImageIO.write(originalImage, "JPG", saveImageFile);
                            } catch (IOException error) {
                                errorDialog.newText(myMethods.getErrorText("Could not copy the section image "
                                        + createProjectDialog1.sectionFiles[subjectCounter][sectionCounter] + ": " + error));
                            }
                            currentSectionData = new SectionData(myProjectData.imageWidth, myProjectData.imageHeight);
                            // positionInProject is a running count over the build, so section rows
                            // follow subject order: with 3 sections in subject 0, subject 1's
                            // first section gets row 3.
                            currentSectionData.positionInProject = sectionsAnalyzed;
                            // The divide line starts empty, so isLeftFromArray counts every pixel
                            // as left until a line is drawn.
                            currentSectionData.lrDividePixels = new boolean[originalImage.getWidth()][originalImage.getHeight()];
                            for (int i = 0; i < originalImage.getWidth(); i++) {
                                for (int j = 0; j < originalImage.getHeight(); j++) {
                                    currentSectionData.lrDividePixels[i][j] = false;
                                }
                            }
                            // One full-size line mask per area; 3 areas on 1000 by 800 images hold
                            // 2.4 million entries, written into every section file.
                            currentSectionData.UDAlinePixels = new boolean[myProjectData.numberOfUDA][originalImage.getWidth()][originalImage.getHeight()];
                            currentSectionData.UDAcurrentPoint = new Point[myProjectData.numberOfUDA];
                            currentSectionData.UDApreviousPoint = new Point[myProjectData.numberOfUDA];
                            currentSectionData.UDAhaveStartPoint = new boolean[myProjectData.numberOfUDA];

                            for (UDAcounter = 0; UDAcounter < myProjectData.numberOfUDA; UDAcounter++) {

                                for (int i = 0; i < originalImage.getWidth(); i++) {
                                    for (int j = 0; j < originalImage.getHeight(); j++) {
                                        currentSectionData.UDAlinePixels[UDAcounter][i][j] = false;
                                    }
                                }
                                currentSectionData.UDAcurrentPoint[UDAcounter] = new Point(0, 0);
                                currentSectionData.UDApreviousPoint[UDAcounter] = new Point(0, 0);
                                currentSectionData.UDAhaveStartPoint[UDAcounter] = false;
                            }

                            // Saved before analyzeSection because that method reads the section
                            // file back and saves it again with the area counts.
                            myMethods.saveSectionData(subjectCounter, sectionCounter, currentSectionData);

                            treePanel.addSectionToTree(subjectCounter, sectionCounter);

                            // sectionExists has to be set before updateSectionResultsObject, which
                            // skips sections not marked as existing.
                            myProjectData.sectionExists[subjectCounter][sectionCounter] = true;
                            myProjectData.sectionName[subjectCounter][sectionCounter] = createProjectDialog1.sectionNames[subjectCounter][sectionCounter];
                            // Every subject gets the same level for the same index k from step 4.
                            myProjectData.bregmaLevels[subjectCounter][sectionCounter] = createProjectDialog4.levels[sectionCounter];

                            // analyzeSection fills the pixel counts that
                            // updateSectionResultsObject turns into the results row at
                            // positionInProject.
                            myMethods.analyzeSection(subjectCounter, sectionCounter);
                            myMethods.updateSectionResultsObject(subjectCounter, sectionCounter);

                            sectionsAnalyzed++;
                            myMethods.showProgress(progressMonitor, sectionsAnalyzed, "Sections analyzed: " + sectionsAnalyzed);
                        }
                        // A cancel leaves the level loop; analyzeSubject still runs for the
                        // current subject before the subject loop stops.
                        if (progressMonitor.isCanceled())
                            break;
                    }

                    // Volumes need all of a subject's sections, so the subject is analysed after
                    // its level loop.
                    myMethods.analyzeSubject(subjectCounter);

                    if (progressMonitor.isCanceled()) {
                        break;
                    }
                }

                Dimension d = middleScrollPane.getSize();
                // Fit-to-pane zoom using integer division: a 1200 by 700 pane and a 1600 by 1200
                // image give 75 for width and 58 for height, so zoom becomes 58 percent. The
                // smaller factor is taken so the whole image fits, and the floor of 1 keeps the
                // divisions by zoomFactor valid.
                double widthFactor = 100 * d.width / originalImage.getWidth();
                double heightFactor = 100 * d.height / originalImage.getHeight();
                if (widthFactor < heightFactor)
                    myProjectData.zoomFactor = (int) widthFactor;
                else
                    myProjectData.zoomFactor = (int) heightFactor;
                if (myProjectData.zoomFactor < 1)
                    myProjectData.zoomFactor = 1;

                return null;
            }

            /**
             * Runs on the event thread once the build has ended, also when it failed or was
             * cancelled part way.
             */
            @Override
            public void done() {
                // Reports a failure or cancel first, then saves and shows whatever was built.
                myMethods.reportTaskEnd(this, "Building the project failed: ", myMethods.getErrorTextCreateProjectInterrupted());
                myMethods.saveProjectData();
                leftScrollPane.getViewport().add(treePanel);
                treePanel.expandTree();
                // With only the root expanded the rows are 0 Project, 1 Results, 2 Subject
                // Results, 3 TissueDetection and 4 Conversion, so a new project opens on the
                // Conversion card.
                treePanel.tree.setSelectionRow(4);
                upperScrollPane.requestFocus();
                middleScrollPane.repaint();
                leftScrollPane.repaint();
                frame.setVisible(true);
            }
        }

        /**
         * Rebuilds the tree from a loaded ProjectData; levels come from numberOfLevels and only
         * sections marked as existing get nodes.
         */
        public void refreshWhenOpened() {
            treePanel = new TreePanel(myProjectData.numberOfSubjects, myProjectData.numberOfLevels, myProjectData.numberOfUDA);

            for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
                treePanel.addSubjectToTree(i, myProjectData.subjectNameList[i]);

            }
            for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
                for (int j = 0; j < myProjectData.numberOfLevels; j++) {
                    if (myProjectData.sectionExists[i][j])
                        treePanel.addSectionToTree(i, j);
                }
            }
            leftScrollPane.getViewport().add(treePanel);
            treePanel.expandTree();
            // Row 4 is the Conversion node, as after a build.
            treePanel.tree.setSelectionRow(4);
            upperScrollPane.requestFocus();
        }

    }
	//inner class
	private class TreePanel extends JPanel implements TreeSelectionListener{
		JTree tree;
		/**
		 * The node selected before the current event; valueChanged uses it to notify the card
		 * being left. It is null before the first selection, and the casts then throw and are
		 * ignored.
		 */
		DefaultMutableTreeNode currentSelection;
		DefaultMutableTreeNode projectLeaf=new DefaultMutableTreeNode("Project");
		/**
		 * Node arrays indexed like ProjectData, by [subject] and [subject][level].
		 */
		DefaultMutableTreeNode [] subjectLeafs;
		DefaultMutableTreeNode [][] sectionLeafs;
		DefaultMutableTreeNode [][] adjustImageLeafs;
		DefaultMutableTreeNode [][] setLeftRightBorderLeafs;
		DefaultMutableTreeNode [][] udaLeafs;
		DefaultMutableTreeNode resultLeaf=new DefaultMutableTreeNode("Results");
		DefaultMutableTreeNode subjectResultLeaf=new DefaultMutableTreeNode("Subject Results");
		DefaultMutableTreeNode conversionLeaf=new DefaultMutableTreeNode("Conversion");
		DefaultMutableTreeNode tissueDetectionLeaf=new DefaultMutableTreeNode("TissueDetection");
		
		/**
		 * Node user objects are either card panels or small tree objects carrying indices; the
		 * tree draws each node by its user object's toString, which is why those classes override
		 * it.
		 */
		public TreePanel(int newNumberOfSubjects,int newNumberOfLevels, int newNumerOfUda){
			tree=new JTree(projectLeaf);
			subjectLeafs=new DefaultMutableTreeNode[newNumberOfSubjects];
			sectionLeafs=new DefaultMutableTreeNode[newNumberOfSubjects][newNumberOfLevels];
			adjustImageLeafs=new DefaultMutableTreeNode[newNumberOfSubjects][newNumberOfLevels];
			setLeftRightBorderLeafs=new DefaultMutableTreeNode[newNumberOfSubjects][newNumberOfLevels];
			udaLeafs=new DefaultMutableTreeNode[newNumberOfSubjects][newNumberOfLevels];				
			// The four fixed nodes are added first, so they take rows 1 to 4 under the expanded
			// root.
			projectLeaf.add(resultLeaf);
			resultLeaf.setUserObject(sectionResults_middlePanel);			
			projectLeaf.add(subjectResultLeaf);
			subjectResultLeaf.setUserObject(subjectResults_middlePanel);	
			projectLeaf.add(tissueDetectionLeaf);
			tissueDetectionLeaf.setUserObject(tissueDetection_middlePanel);
			projectLeaf.add(conversionLeaf);
			conversionLeaf.setUserObject(conversion_middlePanel);
			add(tree);
			tree.addTreeSelectionListener(this);
		}
		
		/**
		 * Dispatch by type: each try casts the old user object to one class and calls its leave
		 * method, and a ClassCastException just means another type. A successful cast to a panel
		 * type assigns the instance the node was built with. Subject and TissueDetection nodes
		 * have no leave handler.
		 */
		public void valueChanged(TreeSelectionEvent event){
			try {
				conversion_middlePanel=(Conversion_MiddlePanel)currentSelection.getUserObject();
				conversion_middlePanel.whenLeftInTree();
			} catch (Exception e) {}				
			try {
				SectionTreeObject currentSection=(SectionTreeObject)currentSelection.getUserObject();
				currentSection.whenLeftInTree();
			} catch (Exception e) {}			
			try{
				AdjustImageTreeObject currentAdjustImage=(AdjustImageTreeObject)currentSelection.getUserObject();
				currentAdjustImage.whenLeftInTree();
			}catch(Exception e){}				
			try{
				SetLeftRightBorderTreeObject currentSetLeftRightBorder=(SetLeftRightBorderTreeObject)currentSelection.getUserObject();
				currentSetLeftRightBorder.whenLeftInTree();
			}catch(Exception e){}			
			try{
				UdaTreeObject currentUdaObject=(UdaTreeObject)currentSelection.getUserObject();
				currentUdaObject.whenLeftInTree();
			}catch(Exception e){}			
			try{
				subjectResults_middlePanel=(SubjectResults_MiddlePanel)currentSelection.getUserObject();
				subjectResults_middlePanel.whenLeftInTree();
			}catch(Exception e){}			
			try{
				sectionResults_middlePanel=(SectionResults_MiddlePanel)currentSelection.getUserObject();
				sectionResults_middlePanel.whenLeftInTree();
			}catch(Exception e){}			
					
			// This resets whatever cursor the previous panel set.
			middleScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// Updated between the two passes, so the leave pass sees the old node and the enter
			// pass the new one.
			currentSelection=(DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
			
			// Same dispatch for the newly selected node; SubjectTreeObject and the TissueDetection
			// card have only this enter handler.
			try{
				SubjectTreeObject currentSubject=(SubjectTreeObject)currentSelection.getUserObject();
				currentSubject.whenClickedInTree();
			}catch(Exception e){}
			try {
				SectionTreeObject currentSection=(SectionTreeObject)currentSelection.getUserObject();
				currentSection.whenClickedInTree();
			} catch (Exception e) {}
			try {
				AdjustImageTreeObject  currentAdjustImage=(AdjustImageTreeObject)currentSelection.getUserObject();
				currentAdjustImage.whenClickedInTree();
			} catch (Exception e) {}
			try {
				SetLeftRightBorderTreeObject currentSetLeftRightBorder=(SetLeftRightBorderTreeObject)currentSelection.getUserObject();
				currentSetLeftRightBorder.whenClickedInTree();
			} catch (Exception e) {}
			try {
				UdaTreeObject currentUdaObject=(UdaTreeObject)currentSelection.getUserObject();
				currentUdaObject.whenClickedInTree();
			} catch (Exception e) {}
			try {
				tissueDetection_middlePanel=(TissueDetection_MiddlePanel)currentSelection.getUserObject();
				tissueDetection_middlePanel.whenClickedInTree();
			} catch (Exception e) {}
			try {
				conversion_middlePanel=(Conversion_MiddlePanel)currentSelection.getUserObject();
				conversion_middlePanel.whenClickedInTree();				
			} catch (Exception e) {}
			try {
				subjectResults_middlePanel=(SubjectResults_MiddlePanel)currentSelection.getUserObject();
				subjectResults_middlePanel.whenClickedInTree();				
			} catch (Exception e) {}
			try {
				sectionResults_middlePanel=(SectionResults_MiddlePanel)currentSelection.getUserObject();
				sectionResults_middlePanel.whenClickedInTree();				
			} catch (Exception e) {}
			
			// The listener is detached while the tree is collapsed and the selection restored, so
			// these changes do not re-enter valueChanged.
			tree.removeTreeSelectionListener(this);
			
			//fold or unfold tree:
			TreePath selectionPath=tree.getSelectionPath();
			int rowCount=tree.getRowCount();
			// Collapsing from the last row upwards keeps the indices of rows not yet visited
			// valid; makeVisible then expands only the ancestors of the selection, so the tree
			// shows the path to it and its siblings.
			for(int i=rowCount;i>-1;--i){
				try{
					tree.collapseRow(i);
				}catch(Exception error){
				}
			}
			tree.makeVisible(selectionPath);
			tree.setSelectionPath(selectionPath);			
			tree.addTreeSelectionListener(this);
			upperScrollPane.requestFocus();
		}
		
		/**
		 * The node's label comes from SubjectTreeObject.toString, which reads subjectNameList by
		 * index.
		 */
		public void addSubjectToTree(int i, String subject){
			subjectLeafs[i]=new DefaultMutableTreeNode();
			subjectLeafs[i].setUserObject(new SubjectTreeObject(i));
			projectLeaf.add(subjectLeafs[i]);
		}
		
		/**
		 * Each section node gets its children in a fixed order: Adjust image, Set Left-Right
		 * Border, then one node per area. myProjectData must already be the project's data, which
		 * BuildProject ensures by replacing it first.
		 */
		public void addSectionToTree(int subjectNumber, int sectionNumber){
			sectionLeafs[subjectNumber][sectionNumber]=new DefaultMutableTreeNode();			
			sectionLeafs[subjectNumber][sectionNumber].setUserObject(new SectionTreeObject(subjectNumber,sectionNumber));
			subjectLeafs[subjectNumber].add(sectionLeafs[subjectNumber][sectionNumber]);
			adjustImageLeafs[subjectNumber][sectionNumber]=new DefaultMutableTreeNode();
			adjustImageLeafs[subjectNumber][sectionNumber].setUserObject(new AdjustImageTreeObject(subjectNumber,sectionNumber));
			sectionLeafs[subjectNumber][sectionNumber].add(adjustImageLeafs[subjectNumber][sectionNumber]);
			setLeftRightBorderLeafs[subjectNumber][sectionNumber]=new DefaultMutableTreeNode();
			setLeftRightBorderLeafs[subjectNumber][sectionNumber].setUserObject(new SetLeftRightBorderTreeObject(subjectNumber,sectionNumber));
			sectionLeafs[subjectNumber][sectionNumber].add(setLeftRightBorderLeafs[subjectNumber][sectionNumber]);
			
			for(int i=0;i<myProjectData.numberOfUDA;++i){
				// The array slot is reassigned for each area and ends holding the last area's
				// node; all area nodes are reachable through the tree.
				udaLeafs[subjectNumber][sectionNumber]=new DefaultMutableTreeNode();
				udaLeafs[subjectNumber][sectionNumber].setUserObject(new UdaTreeObject(subjectNumber,sectionNumber,i));
				sectionLeafs[subjectNumber][sectionNumber].add(udaLeafs[subjectNumber][sectionNumber]);
			}
			
		}
		
		/**
		 * Expands the root only, leaving every subject collapsed.
		 */
		public void expandTree(){			
			tree.expandRow(0);
		}	
	}
	
	//inner class
	private class SubjectTreeObject{
		
		int subjectNumber;
		
		public SubjectTreeObject(int subject){
			subjectNumber=subject;
		}
		
		public void whenClickedInTree(){			
			subject_middlePanel.whenClickedInTree(subjectNumber);			
		}
		
		public String toString(){
			// The tree renderer calls this whenever the node is drawn, so it shows the name stored
			// in the current myProjectData.
			return myProjectData.subjectNameList[subjectNumber];
		}
	}

	//inner class
	private class SectionTreeObject{
		
		int subjectNumber;
		int sectionNumber;
		
		public SectionTreeObject(int subject,int section){
			subjectNumber=subject;
			sectionNumber=section;
		}
		
		public void whenClickedInTree(){
			section_middlePanel.whenClickedInTree(subjectNumber,sectionNumber);
			
		}
		
		public void whenLeftInTree(){
			section_middlePanel.whenLeftInTree(subjectNumber,sectionNumber);
				
		}
		
		public String toString(){
			// Section nodes are labelled with the source image's file name.
			return myProjectData.sectionName[subjectNumber][sectionNumber];
		}
	}
	
	//inner class
	public class AdjustImageTreeObject{
		
		int subjectNumber;
		int sectionNumber;
		
		public AdjustImageTreeObject(int initSubjectNumber , int initSectionNumber){
			subjectNumber=initSubjectNumber;
			sectionNumber=initSectionNumber;
		}
		public void whenClickedInTree(){
			adjustImage_middlePanel.whenClickedInTree(subjectNumber,sectionNumber);
		}
		
		public void whenLeftInTree(){
			adjustImage_middlePanel.whenLeftInTree();
		}
				
		public String toString(){
			return "Adjust image";
		}
	}
	
	//inner class
	public class SetLeftRightBorderTreeObject{
		
		int subjectNumber;
		int sectionNumber;
		
		public SetLeftRightBorderTreeObject(int initSubjectNumber, int initSectionNumber){
			subjectNumber=initSubjectNumber;
			sectionNumber=initSectionNumber;
		}		
		public void whenClickedInTree(){
			lr_divideMiddlePanel.whenClickedInTree(subjectNumber,sectionNumber);
		}		
		public void whenLeftInTree(){
			lr_divideMiddlePanel.whenLeftInTree();
		}
		public String toString(){
			return "Set Left-Right Border";
		}
	}
	
	//inner class
	public class UdaTreeObject{
		
		int subjectNumber;
		int sectionNumber;
		int UDAnumber;
		
		public UdaTreeObject(int initSubject , int initSection , int initUDAnumber){
			subjectNumber=initSubject;
			sectionNumber=initSection;
			UDAnumber=initUDAnumber;
		}		
		public String toString(){
			// Area nodes are labelled with the name entered in step 5.
			return myProjectData.UDAnames[UDAnumber];
		}
		public void whenClickedInTree(){
			uda_middlePanel.whenClickedInTree(subjectNumber,sectionNumber,UDAnumber);
		}		
		public void whenLeftInTree(){
			uda_middlePanel.whenLeftInTree();
		}		
	}
			
	//inner class
	private class SectionResults_MiddlePanel extends JPanel{
		
		JTable table=new JTable();
		String [] columnNames;
		String resultsForClipboard;
		
		public SectionResults_MiddlePanel(){
			table=new JTable();			
		}
		
		/**
		 * Builds the section table from roundedSectionResultsObject. There are 15 fixed columns,
		 * then a pixel and area pair per user area: with 3 areas there are 21 columns, the areas
		 * in 15 and 16, 17 and 18, 19 and 20.
		 */
		public void updateTable(){
			
			sectionResults_middlePanel.remove(table);
						
			int numberOfUDA = myProjectData.numberOfUDA;
			
			columnNames=new String[15+2*numberOfUDA];
			columnNames[0]="Subject";
			columnNames[1]="Section";
			columnNames[2]="Bregma";
			columnNames[3]="Tissue Pixels";
			columnNames[4]="Tissue mm2" ;
			columnNames[5]="Left Tissue Pixels";
			columnNames[6]="Left Tissue mm2";
			columnNames[7]="Right Tissue Pixels";
			columnNames[8]="Right Tissue mm2";
			columnNames[9]="Ventricle pixels";
			columnNames[10]="Ventricle mm2";
			columnNames[11]="Left Ventricle Pixels";
			columnNames[12]="Left Ventricle mm2";
			columnNames[13]="Right Ventricle Pixels";
			columnNames[14]="Right Ventricle mm2";
			
			for(int i = 0 ; i<numberOfUDA ; ++i){
				columnNames[15+2*i] = myProjectData.UDAnames[i] + " Pixels";
				columnNames[16+2*i] = myProjectData.UDAnames[i] + " mm2";
			}
			
			removeAll();
			table = new JTable(myProjectData.roundedSectionResultsObject , columnNames);
			// Auto-resize off with 150-pixel columns lets the table grow wider than the pane and
			// scroll sideways.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableColumn column = null;
			for (int i = 0; i < 15+2*numberOfUDA; i++) {
			    column = table.getColumnModel().getColumn(i);
			    column.setPreferredWidth(150);
			}			
			JScrollPane scrollPane = new JScrollPane(table);
			
			// The table goes into firstSplitPane's left side in place of middleScrollPane, and
			// whenLeftInTree puts middleScrollPane back. The divider is then set again at 14/20 of
			// the screen width.
			firstSplitPane.setLeftComponent(scrollPane);
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			firstSplitPane.setDividerLocation(screenWidth*14/20);
		}
		
		/**
		 * Tab-separated text with a header line and one line per section, built from the unrounded
		 * sectionResultsObject so pasted values keep full precision. Cells that are still null
		 * throw in toString and are skipped.
		 */
		public void createClipboardString() {
			String string="";
			String temp="";
			int numberOfUDA=myProjectData.numberOfUDA;
			
			for(int i=0;i<15+2*numberOfUDA;++i){
				try{
				temp=columnNames[i];
				string=string+temp;
				if(i!=15+2*numberOfUDA-1){string=string+(char)9;}
				}
				catch(Exception e){}				
			}
			for(int i=0;i<myProjectData.totalNumberOfSections;++i){
				string=string+(char)10;
				for(int j=0;j<15+2*numberOfUDA;++j){
					try{
						temp=myProjectData.sectionResultsObject[i][j].toString();
						string=string+temp;
						if(j!=15+2*numberOfUDA-1){string=string+(char)9;}
					}
					catch(Exception e){}					
				}				
			}			
			resultsForClipboard=string;
		}		
		
		public void copyToClipboard(){
			createClipboardString();			
			StringSelection stringToClipboard = new StringSelection(resultsForClipboard);			
			Toolkit toolkit = Toolkit.getDefaultToolkit();			 
			Clipboard cp = toolkit.getSystemClipboard();
			cp.setContents(stringToClipboard,null);
		}
		
		public String toString(){
			return "Section Results";
		}
				
		/**
		 * Rebuilding the table on each visit picks up results changed since the last one. The
		 * right panel's labels show whether the conversion factor was set and whether all
		 * subjects' levels are monotone.
		 */
		public void whenClickedInTree(){
			myMethods.setWaitCursor();
			updateTable();
			
			middleScrollPane.getViewport().add(sectionResults_middlePanel);
			rightScrollPane.getViewport().add(sectionResults_rightSidePanel);		
			
			if(myProjectData.conversionIsUpdated){
				sectionResults_rightSidePanel.conversionWarning.setForeground(Color.green);
				sectionResults_rightSidePanel.conversionWarning.setText("Conversion updated");
			}
			else{
				sectionResults_rightSidePanel.conversionWarning.setForeground(Color.red);
				sectionResults_rightSidePanel.conversionWarning.setText("Conversion not updated");
			}
			
			if(myProjectData.allLevelsContinous){
				sectionResults_rightSidePanel.continousLevelsWarning.setForeground(Color.green);
				sectionResults_rightSidePanel.continousLevelsWarning.setText("All levels continous");
			}
			else{
				sectionResults_rightSidePanel.continousLevelsWarning.setForeground(Color.red);
				sectionResults_rightSidePanel.continousLevelsWarning.setText("Levels have to be continous");
			}
			
				myMethods.setCustomCursor();			
		}
		
		public void whenLeftInTree(){
			// Restores middleScrollPane as the left side so the other cards are visible again.
			firstSplitPane.setLeftComponent(middleScrollPane);		
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			firstSplitPane.setDividerLocation(screenWidth*14/20);
		}
	}
	
	public class SectionResults_RightSidePanel extends JPanel implements ActionListener{
		
		JButton copyToClipboardButton;
		JLabel conversionWarning = new JLabel("Conversion not updated");
		JLabel continousLevelsWarning = new JLabel("All levels continous");
		public SectionResults_RightSidePanel(){
			copyToClipboardButton=new JButton("Copy to clipboard");
			copyToClipboardButton.addActionListener(this);
			conversionWarning.setForeground(Color.red);
			
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx=0;
			c.gridy=0;
			c.gridwidth=1;
			
			c.insets = new Insets(10,5,5,5);
			c.anchor=GridBagConstraints.PAGE_START;			
			add(copyToClipboardButton,c);

			c.insets = new Insets(30,5,5,5);			
			c.gridy++;			
			add(conversionWarning,c);
			
			c.insets = new Insets(30,5,5,5);
			c.gridy++;			
			c.weighty=1.0;
			add(continousLevelsWarning,c);			
		
		}
		
		public void actionPerformed(ActionEvent e){
			if(e.getSource()==copyToClipboardButton){
				sectionResults_middlePanel.copyToClipboard();
			}			
		}
	}
	/**
	 * Subject results with one row per subject: six volumes plus one per user area.
	 */
	private class SubjectResults_MiddlePanel extends JPanel {
		JTable table = new JTable();
		/**
		 * data keeps full values for the clipboard; tableData the values rounded to two decimals
		 * for display.
		 */
		Object [][] data;
		Object [][] tableData;
		String[] columnNames;
		
		public SubjectResults_MiddlePanel() {
			table = new JTable();
		}
		
		
		public void updateTable() {
			subjectResults_middlePanel.remove(table);
			
			data = new Object 
				[myProjectData.numberOfSubjects] 
				[7 + myProjectData.numberOfUDA];
			tableData = new Object 
				[myProjectData.numberOfSubjects]
				[7 + myProjectData.numberOfUDA];
			columnNames = new String 
				[7 + myProjectData.numberOfUDA];
			columnNames[0] = "Subject";
			columnNames[1] = "Tissue Volume";
			columnNames[2] = "Tissue Volume Left";
			columnNames[3] = "Tissue Volume Right";
			columnNames[4] = "Ventricle Volume";
			columnNames[5] = "Ventricle Volume Left";
			columnNames[6] = "Ventricle Volume Right";
			for (int udaCounter = 0; udaCounter < myProjectData.numberOfUDA; udaCounter++) {
				columnNames[7 + udaCounter] = myProjectData.UDAnames[udaCounter];
			}
			
			
			
			int counter = 0;
			for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
				// A subject gets a row only if its section 0 exists, and rows are packed by
				// counter. Because the scan numbers each subject's images from 0, this leaves out
				// subjects without images, and the unused rows at the end stay null.
				if (myProjectData.sectionExists[i][0] == true) {
					data[counter][0] = myProjectData.subjectNameList[i];
					tableData[counter][0] = myProjectData.subjectNameList[i];
					
					double tempDouble = myProjectData.tissueVolume[i];
					data[counter][1] = tempDouble;
					// Rounding to two decimals: 12.3456 becomes 1234.56, rounds to 1235, then
					// 12.35.
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][1] = tempDouble;
					
					tempDouble = myProjectData.tissueVolumeLeft[i];
					data[counter][2] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][2] = tempDouble;
					
					tempDouble = myProjectData.tissueVolumeRight[i];
					data[counter][3] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][3] = tempDouble;
					
					tempDouble = myProjectData.ventricleVolume[i];
					data[counter][4] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][4] = tempDouble;
					
					tempDouble = myProjectData.ventricleVolumeLeft[i];
					data[counter][5] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][5] = tempDouble;
					
					tempDouble = myProjectData.ventricleVolumeRight[i];
					data[counter][6] = tempDouble;
					tempDouble = Math.round(tempDouble * 100.0);
					tempDouble = tempDouble / 100.0;
					tableData[counter][6] = tempDouble;
					
					for (int udaCounter = 0; udaCounter < myProjectData.numberOfUDA; udaCounter++) {
						tempDouble = myProjectData.udaVolume[i][udaCounter];
						data[counter][7 + udaCounter] = tempDouble;
						tempDouble = Math.round(tempDouble * 100.0);
						tempDouble = tempDouble / 100.0;
						tableData[counter][7 + udaCounter] = tempDouble;
					}
					
					
					
					counter++;
				}
			}
			
			
			
			removeAll();
			
			
			
			table = new JTable(tableData, columnNames);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableColumn column = null;
			for (int i = 0; i < 7 + myProjectData.numberOfUDA; i++) {
				column = table.getColumnModel().getColumn(i);
				column.setPreferredWidth(150);
			}
			
			
			JScrollPane scrollPane = new JScrollPane( table );
			firstSplitPane.setLeftComponent(scrollPane);
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			firstSplitPane.setDividerLocation(screenWidth * 14 / 20);
			
			
			middleScrollPane.repaint();
		}
		
		
		public void whenClickedInTree () {
			myMethods.setWaitCursor();
			
			updateTable();
			
			
			// This panel goes into middleScrollPane, which is out of view while the table takes
			// its place in firstSplitPane.
			middleScrollPane.getViewport().add(this);
			rightScrollPane.getViewport().add(subjectResults_rightSidePanel);
			
			if (myProjectData.conversionIsUpdated == true) {
				subjectResults_rightSidePanel.conversionWarning.setForeground(Color.green);
				subjectResults_rightSidePanel.conversionWarning.setText("Conversion updated");
			}
			else {
				subjectResults_rightSidePanel.conversionWarning.setForeground(Color.red);
				subjectResults_rightSidePanel.conversionWarning.setText("Conversion not updated");
			}
			if (myProjectData.allLevelsContinous == true) {
				subjectResults_rightSidePanel.continousLevelsWarning.setForeground(Color.green);
				subjectResults_rightSidePanel.continousLevelsWarning.setText("All levels continous");
			}
			else {
				subjectResults_rightSidePanel.continousLevelsWarning.setForeground(Color.red);
				subjectResults_rightSidePanel.continousLevelsWarning.setText("Levels have to be continous");
			}
			
			
			myMethods.setCustomCursor();
		}
		
		public void whenLeftInTree () {
			firstSplitPane.setLeftComponent(middleScrollPane);
			int screenWidth = (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			firstSplitPane.setDividerLocation(screenWidth * 14 / 20);
		}
		
		/**
		 * Same layout as the section clipboard text, from the unrounded data; null rows at the end
		 * throw and add only their line breaks.
		 */
		public void copyToClipboard() {
			String string = "";
			String temp = "";
			for (int i = 0; i < 7 + myProjectData.numberOfUDA; i++) {
				try {
					temp = columnNames[i];
					string = string + temp;
					if (i!= 7 + myProjectData.numberOfUDA - 1 ) {
						string = string + '\t';
					}
				} 
				catch (Exception e) {
				}
				
			}
			for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
				string = string + '\n';
				for (int j = 0; j < 7 + myProjectData.numberOfUDA; j++) {
					try {
						temp = (data [i][j]).toString();
						string = string + temp;
						if (j!= 7 + myProjectData.numberOfUDA - 1 ) {
							string = string + '\t';
						}
					} 
					catch (Exception e) {
					}
					
				}
			}
				
			StringSelection stringToClipboard = new StringSelection(string);
			Toolkit toolkit = Toolkit.getDefaultToolkit () ;
			Clipboard cp        = toolkit.getSystemClipboard () ;
			cp.setContents ( stringToClipboard , null ) ;
		}
		
		public String toString(){
			return "Subject Results";
		}
		
	}
	
	
	public class SubjectResults_RightSidePanel extends JPanel implements ActionListener {
		JButton copyToClipboardButton;
		
		JLabel conversionWarning = new JLabel("Conversion not updated");
		JLabel continousLevelsWarning = new JLabel("All levels continous");
		
		public SubjectResults_RightSidePanel() {
			copyToClipboardButton = new JButton("Copy to clipboard");
			copyToClipboardButton.addActionListener(this);
			
			conversionWarning.setForeground(Color.red);
			
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.insets = new Insets(10, 5, 5, 5);
			c.anchor = GridBagConstraints.PAGE_START;
			add(copyToClipboardButton, c);
			
			c.insets = new Insets(30, 5, 5, 5);
			c.gridy ++;
			add(conversionWarning, c);
			
			c.insets = new Insets(30, 5, 5, 5);
			c.gridy ++;
			c.weighty = 1;
			add(continousLevelsWarning, c);
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == copyToClipboardButton) {
				subjectResults_middlePanel.copyToClipboard();
			}
		}
		
		
	}
	
	
	/**
	 * Tissue detection card: the section image with the tissue found by the project-wide
	 * thresholds marked in a copy below it, plus a live pixel readout.
	 */
	public class TissueDetection_MiddlePanel extends JPanel implements MouseMotionListener, MouseListener {
		BufferedImage originalImage;
		BufferedImage displayImage;
		/**
		 * Indices of the section shown, stepped by Previous and Next; they start at subject 0,
		 * section 0.
		 */
		int displaySubject = 0;
		int displaySection = 0;
		
		public TissueDetection_MiddlePanel() {
			originalImage = new BufferedImage( 2000, 2000, BufferedImage.TYPE_INT_RGB );
			displayImage = new BufferedImage( 2000, 2000, BufferedImage.TYPE_INT_RGB );
			
			addMouseMotionListener(this);
			addMouseListener(this);
		}
		
		public void whenClickedInTree () {
			myMethods.setWaitCursor();
			
			// A fresh SectionData with the general thresholds and empty hand marks replaces
			// currentSectionData, so this card shows what the project-wide settings detect alone,
			// without any section's corrections.
			currentSectionData = new SectionData(myProjectData.imageWidth, myProjectData.imageHeight);
			currentSectionData.colorTreshold = myProjectData.colorTresholdGeneral;
			currentSectionData.intensityTreshold = myProjectData.intensityTresholdGeneral;
			
			tissueDetection_rightSidePanel.colorTresholdTextField.setText(myProjectData.colorTresholdGeneral + "");
			tissueDetection_rightSidePanel.intensityTresholdTextField.setText(myProjectData.intensityTresholdGeneral + "");
			tissueDetection_rightSidePanel.colorWarningLabel.setText(myProjectData.colorTresholdGeneral + "");
			tissueDetection_rightSidePanel.colorWarningLabel.setForeground(Color.green);
			tissueDetection_rightSidePanel.intensityWarningLabel.setText(myProjectData.intensityTresholdGeneral + "");
			tissueDetection_rightSidePanel.intensityWarningLabel.setForeground(Color.green);
			
			// Both fields were just filled with valid values, so Apply To All can be enabled.
			tissueDetection_rightSidePanel.colorTresholdOk = true;
			tissueDetection_rightSidePanel.intensityTresholdOk = true;
			tissueDetection_rightSidePanel.applyToAllButton.setEnabled(true);
			
			
			tissueDetection_middlePanel.updateDisplayImage();
			tissueDetection_middlePanel.setPreferredSize(new Dimension(displayImage.getWidth(), displayImage.getHeight()));
			
			
			middleScrollPane.getViewport().add(tissueDetection_middlePanel);
			rightScrollPane.getViewport().add(tissueDetection_rightSidePanel);
			
			tissueDetection_rightSidePanel.displayedImageLabel.setText(myProjectData.sectionName[displaySubject][displaySection]);
			
			
			myMethods.setCustomCursor();
		}
		
		public void updateDisplayImage() {
			// Detected tissue pixels are painted in this colour on displayImage.
			int [] tissueColor = {255, 0, 122};
			try {
				File originalImageFile = new File( myMethods.getOriginalImageFileName(displaySubject, displaySection) );
				// The file is read twice so originalImage and displayImage are separate images,
				// and marking tissue on displayImage leaves the original intact for the pixel
				// readout. If reading fails, this is reported and the previously loaded images, or
				// the initial 2000 by 2000 blanks, stay in place under their own label.
				originalImage = ImageIO.read(originalImageFile);
				displayImage = ImageIO.read(originalImageFile);
			} 
			catch (IOException error) {
				errorDialog.newText(myMethods.getErrorTextImageNotRead(displaySubject, displaySection, error));
				return;
			}
			
			// getTissuePixels uses currentSectionData, which whenClickedInTree set to the general
			// thresholds and the threshold handlers keep up to date.
			boolean[][] tissue = myMethods.getTissuePixels(displayImage);
			myMethods.changePixelsInImage(displayImage, tissue, tissueColor);
			
			tissueDetection_rightSidePanel.displayedImageLabel.setText(myProjectData.sectionName[displaySubject][displaySection]);
		}
		
		public void mouseMoved(MouseEvent event) {
			Point currentPoint = event.getPoint();
			
			int[] color = new int[3];
			
			// map the zoomed screen position back to image pixels
			currentPoint.x = 100 * currentPoint.x / myProjectData.zoomFactor;
			currentPoint.y = 100 * currentPoint.y / myProjectData.zoomFactor;
			
			
			
			// The original is drawn above the marked copy, so a point in the lower half maps to
			// the same pixel after subtracting one image height. Example at zoom 50: screen (300,
			// 100) reads image pixel (600, 200).
			if ((currentPoint.x < originalImage.getWidth()) && (currentPoint.y < originalImage.getHeight())) {
				WritableRaster raster = originalImage.getRaster();
				
				color = raster.getPixel(currentPoint.x , currentPoint.y, color);
				
				tissueDetection_rightSidePanel.redValue.setText("Red: " + color[0]);
				tissueDetection_rightSidePanel.greenValue.setText("Green: " + color[1]);
				tissueDetection_rightSidePanel.blueValue.setText("Blue: " + color[2]);
				
				// Color is 100 * (R + B) / (R + G + B) to one decimal: R 200, G 50, B 150 gives
				// 350 / 400 = 0.875, shown as 87.5. A black pixel divides 0 by 0, which gives NaN,
				// and Math.round turns that into 0.0.
				int redPlusBlue = color[0] + color[2];
				int intensity = color[0] + color[1] + color[2];
				double tempDouble = (double) redPlusBlue / intensity;
				tempDouble = tempDouble * 1000;
				tempDouble = Math.round(tempDouble);
				tempDouble = tempDouble / 10;
				tissueDetection_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
				tissueDetection_rightSidePanel.intensityValueLabel.setText("Intensity: " + intensity);
				
				// The verdict uses pixelIsTissue with the current thresholds, the same colour test
				// used for the marked image.
				if (myMethods.pixelIsTissue(color) == true){
					tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
				}
				else {
					tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: Background");
				}
				
				tissueDetection_rightSidePanel.repaint();
			}
			else if ((currentPoint.x < originalImage.getWidth()) 
					&& (currentPoint.y < 2 * originalImage.getHeight()) 
					&& (currentPoint.y > originalImage.getHeight()))  {
				// The lower image starts one image height down; strict comparisons leave the exact
				// boundary row to the else branch.
				currentPoint.y -= originalImage.getHeight();
				WritableRaster raster = originalImage.getRaster();
				
				color = raster.getPixel(currentPoint.x , currentPoint.y, color);
				
				tissueDetection_rightSidePanel.redValue.setText("Red: " + color[0]);
				tissueDetection_rightSidePanel.greenValue.setText("Green: " + color[1]);
				tissueDetection_rightSidePanel.blueValue.setText("Blue: " + color[2]);
				
				int redPlusBlue = color[0] + color[2];
				int intensity = color[0] + color[1] + color[2];
				double tempDouble = (double) redPlusBlue / intensity;
				tempDouble = tempDouble * 1000;
				tempDouble = Math.round(tempDouble);
				tempDouble = tempDouble / 10;
				tissueDetection_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
				tissueDetection_rightSidePanel.intensityValueLabel.setText("Intensity: " + intensity);
				
				if (myMethods.pixelIsTissue(color) == true){
					tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
				}
				else {
					tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: Background");
				}
				
				tissueDetection_rightSidePanel.repaint();
			}
			else{
				// Outside both images the readouts are cleared.
				tissueDetection_rightSidePanel.redValue.setText("Red: ---");
				tissueDetection_rightSidePanel.greenValue.setText("Green: ---");
				tissueDetection_rightSidePanel.blueValue.setText("Blue: ---");
				tissueDetection_rightSidePanel.colorValueLabel.setText("Color: ---");
				tissueDetection_rightSidePanel.intensityValueLabel.setText("Intensity: ---");
				tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: ---");
				tissueDetection_rightSidePanel.repaint();
			}
		}
		
		public void mouseExited(MouseEvent e) {
			tissueDetection_rightSidePanel.redValue.setText("Red: ---");
			tissueDetection_rightSidePanel.greenValue.setText("Green: ---");
			tissueDetection_rightSidePanel.blueValue.setText("Blue: ---");
			tissueDetection_rightSidePanel.colorValueLabel.setText("Color: ---");
			tissueDetection_rightSidePanel.intensityValueLabel.setText("Intensity: ---");
			tissueDetection_rightSidePanel.resultLabel.setText("Pixel is: ---");
			tissueDetection_rightSidePanel.repaint();
		}
		
		public void mouseClicked(MouseEvent e) {
		}
		public void mousePressed(MouseEvent e) {
		}
		public void mouseReleased(MouseEvent event) {
		}
		public void mouseDragged(MouseEvent e) {
		}
		public void mouseEntered(MouseEvent e) {
		}
		
		/**
		 * paint also sets the preferred size from the zoom, with 300 extra pixels on the right for
		 * the captions, and revalidate makes the scroll pane adopt it.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			int width = displayImage.getWidth();
			int height = displayImage.getHeight();
			int drawWidth = width * myProjectData.zoomFactor / 100;
			int drawHeight = height * myProjectData.zoomFactor / 100;
			tissueDetection_middlePanel.setPreferredSize(new Dimension(drawWidth + 300, 2 * drawHeight));
			g.drawString("Original image", drawWidth + 10, 15);
			g.drawImage(originalImage, 0, 0, drawWidth, drawHeight, this);
			g.drawString("Detected tissue", drawWidth + 10, drawHeight + 15);
			g.drawImage(displayImage, 0, drawHeight, drawWidth, drawHeight, this);
			revalidate();
		}
		
		public String toString(){
			return "Tissue Detection";
		}
	}
    public class TissueDetection_RightSidePanel extends JPanel implements ActionListener {
                
        JButton helpButton;
        JLabel colorTresholdLabel = new JLabel("Color treshold");
        /**
         * These initial texts read the placeholder ProjectData at construction; whenClickedInTree
         * refreshes them from the project.
         */
        JTextField colorTresholdTextField = new JTextField(""+myProjectData.colorTresholdGeneral,8);
        JLabel colorWarningLabel = new JLabel(""+myProjectData.colorTresholdGeneral);
        JLabel intensityTresholdLabel = new JLabel("Intensity treshold");
        JTextField intensityTresholdTextField = new JTextField(""+myProjectData.intensityTresholdGeneral,8);
        JLabel intensityWarningLabel = new JLabel(""+myProjectData.intensityTresholdGeneral);
        JLabel redValue = new JLabel("Red: ---");
        JLabel greenValue = new JLabel("Green: ---");
        JLabel blueValue = new JLabel("Blue: ---");
        JLabel colorValueLabel = new JLabel("Color: ");
        JLabel intensityValueLabel = new JLabel("Intensity: ");
        JLabel resultLabel = new JLabel("Pixel is: ");
        JButton applyToAllButton;
        JButton previousButton;
        JLabel displayedImageLabel = new JLabel("---");
        JButton nextButton;
        
        // to indicate if tresholds are valid format (to decide whether Apply To All button should be active)
        boolean colorTresholdOk = true;
        /**
         * Both flags have to be true for Apply To All to be enabled.
         */
        boolean intensityTresholdOk = true;
                
        public TissueDetection_RightSidePanel() {
            
            colorTresholdTextField.addActionListener(this);
            intensityTresholdTextField.addActionListener(this);
            
            helpButton = new JButton("Help");
            helpButton.addActionListener(this);
            
            applyToAllButton = new JButton("Apply To All");
            applyToAllButton.addActionListener(this);
            
            previousButton = new JButton("Previous image");
            previousButton.addActionListener(this);
            
            nextButton = new JButton("Next image");
            nextButton.addActionListener(this);
                        
           
            // organizing all components using GridBagLayout
            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.insets = new Insets(15,5,25,5);
            c.anchor = GridBagConstraints.PAGE_START;
            add(helpButton,c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(colorTresholdLabel,c);
            c.gridy++;
            add(colorTresholdTextField,c);
            c.gridy++;
            add(colorWarningLabel,c);
            c.gridy++;
            add(intensityTresholdLabel,c);
            c.insets = new Insets(5,5,5,5);
            c.gridy++;
            add(intensityTresholdTextField,c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(intensityWarningLabel,c);
            c.gridy++;
            c.insets = new Insets(25,5,5,5);
            add(redValue,c);
            c.insets = new Insets(5,5,5,5);
            c.gridy++;
            add(greenValue,c);
            c.gridy++;
            add(blueValue,c);
            c.gridy++;
            c.insets = new Insets(25,5,5,5);
            add(colorValueLabel,c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(intensityValueLabel,c);
            c.gridy++;
            add(resultLabel,c);
            c.gridy++;
            c.insets = new Insets(25,5,30,5);
            add(applyToAllButton,c);            
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(previousButton,c);
            c.gridy++;
            add(displayedImageLabel,c);
            c.gridy++;
            c.weighty = 1;
            add(nextButton,c);
                       
        }
        
        public void actionPerformed(ActionEvent e) {
            
            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextTissueDetection();
                helpDialog.newText(helpText);
            }
            
            if (e.getSource() == colorTresholdTextField) {
                // verifying if input value is valid and either updating tresholds or displaying error message
                double tempDouble = 0.0;
                try {
                    tempDouble = Double.parseDouble(colorTresholdTextField.getText());
                    // The colour value is a percentage, so 0 to 100 is its range. A valid value
                    // updates the project default and currentSectionData, which the refresh below
                    // uses.
                    if (!(tempDouble >= 0 && tempDouble <= 100)) {
                        colorWarningLabel.setForeground(Color.red);
                        colorWarningLabel.setText("Use range 0-100");
                        colorTresholdOk = false;
                    }                  
                    else {
                        myProjectData.colorTresholdGeneral = tempDouble;
                        currentSectionData.colorTreshold = tempDouble;
                        colorWarningLabel.setText(""+myProjectData.colorTresholdGeneral);
                        colorWarningLabel.setForeground(Color.green);
                        colorTresholdOk = true;
                    }
                }
                catch (Exception error) {
                    colorWarningLabel.setForeground(Color.red);
                    colorWarningLabel.setText("Not a number");
                    colorTresholdOk = false;
                }
                
                // Apply To All is allowed only while both fields hold valid values.
                if (colorTresholdOk && intensityTresholdOk) {
                    applyToAllButton.setEnabled(true);
                }
                else {
                    applyToAllButton.setEnabled(false);
                }
                
                // giving focus to scroll pane
                upperScrollPane.requestFocus();
                
                // refreshing image
                tissueDetection_middlePanel.updateDisplayImage();
                tissueDetection_middlePanel.repaint();
            }
            
            if (e.getSource() == intensityTresholdTextField) {
                // verifying if input value is valid and either updating tresholds or displaying error message
                double tempDouble = 0.0;
                try {
                    tempDouble = Double.parseDouble(intensityTresholdTextField.getText());
                    // Intensity is R + G + B, so 765 = 3 * 255 is its maximum.
                    if (!(tempDouble >= 0 && tempDouble <= 765)) {
                        intensityWarningLabel.setForeground(Color.red);
                        intensityWarningLabel.setText("Use range 0-765");
                        intensityTresholdOk = false;
                    }
                    else {
                        myProjectData.intensityTresholdGeneral = tempDouble;
                        currentSectionData.intensityTreshold = tempDouble;
                        intensityWarningLabel.setText(""+myProjectData.intensityTresholdGeneral);
                        intensityWarningLabel.setForeground(Color.green);
                        intensityTresholdOk = true;
                    }
                }
                catch (Exception error) {
                    intensityWarningLabel.setForeground(Color.red);
                    intensityWarningLabel.setText("Not a number");
                    intensityTresholdOk = false;
                }  
                
                if (colorTresholdOk && intensityTresholdOk) {
                    applyToAllButton.setEnabled(true);
                }
                else {
                    applyToAllButton.setEnabled(false);
                }
                
                // giving focus to scroll pane
                upperScrollPane.requestFocus();
                
                // refreshing image
                tissueDetection_middlePanel.updateDisplayImage();
                tissueDetection_middlePanel.repaint();
            }
            
            if (e.getSource() == applyToAllButton) {
                // applying the general tresholds to all sections in a background worker, with a progress monitor
                
                int numberOfSections = myProjectData.totalNumberOfSections;

                // Progress counts sections, matching the per-section tick in AnalyzeAllSections.
                progressMonitor = new ProgressMonitor(null,
                                      "Analyzing sections",
                                      "Sections analyzed: 0",
                                      0, numberOfSections);
                progressMonitor.setMillisToDecideToPopup(0);
                progressMonitor.setMillisToPopup(0);
                progressMonitor.setProgress(0);
                progressMonitor.setNote("Sections analyzed: 0");
                
                AnalyzeAllSections analyzeAllSections = new AnalyzeAllSections();
                // The frame stays hidden until the worker's done shows it again.
                frame.setVisible(false);
                analyzeAllSections.execute();

            }
            
            if (e.getSource() == previousButton) {
                int subject = tissueDetection_middlePanel.displaySubject;
                int section = tissueDetection_middlePanel.displaySection;
                // A subject's existing sections are indices 0 to n-1 without gaps, since the scan
                // numbers accepted images consecutively, so stepping back within a subject lands
                // on an existing section. From section 0 the view moves to the previous subject's
                // last existing section, and from subject 0 to the last subject's.
                if (section > 0) {
                    tissueDetection_middlePanel.displaySection--;
                }
                else {
                    if (subject > 0) {
                        tissueDetection_middlePanel.displaySubject--;
                        for (int i=0; i<myProjectData.numberOfLevels; i++) {
                            if (myProjectData.sectionExists[subject-1][i]) {
                                tissueDetection_middlePanel.displaySection = i;
                            }
                        }
                    }
                    else {
                        tissueDetection_middlePanel.displaySubject = myProjectData.numberOfSubjects-1;
                        for (int i=0; i<myProjectData.numberOfLevels; i++) {
                            if (myProjectData.sectionExists[myProjectData.numberOfSubjects-1][i]) {
                                tissueDetection_middlePanel.displaySection = i;
                            }
                        }
                    }
                }

                tissueDetection_middlePanel.updateDisplayImage();
                tissueDetection_middlePanel.repaint();
            }
            
            if (e.getSource() == nextButton) {
                int subject = tissueDetection_middlePanel.displaySubject;
                int section = tissueDetection_middlePanel.displaySection;
                // From a subject's last existing section the view moves to the next subject's
                // section 0, and after the last subject back to subject 0. Example with 5 levels:
                // in a 3-section subject, Next from section 2 finds no section 3 and moves on.
                if (subject == myProjectData.numberOfSubjects-1) {
                    if (section == myProjectData.numberOfLevels-1) {
                        tissueDetection_middlePanel.displaySubject = 0;
                        tissueDetection_middlePanel.displaySection = 0;
                    }
                    else {
                        if (myProjectData.sectionExists[subject][section+1]) {
                            tissueDetection_middlePanel.displaySection++;
                        }
                        else {
                            tissueDetection_middlePanel.displaySubject = 0;
                            tissueDetection_middlePanel.displaySection = 0;
                        }
                    }
                }
                else {
                    if (section == myProjectData.numberOfLevels-1) {
                        tissueDetection_middlePanel.displaySubject++;
                        tissueDetection_middlePanel.displaySection = 0;
                    }
                    else {
                        if (myProjectData.sectionExists[subject][section+1]) {
                            tissueDetection_middlePanel.displaySection++;
                        }
                        else {
                            tissueDetection_middlePanel.displaySubject++;
                            tissueDetection_middlePanel.displaySection = 0;
                        }
                    }
                }

                tissueDetection_middlePanel.updateDisplayImage();
                tissueDetection_middlePanel.repaint();
            }
        }
                
        /**
         * Applies the project-wide thresholds to every existing section, then recomputes counts,
         * result rows and subject volumes.
         */
        public class AnalyzeAllSections extends SwingWorker<Void, Void> {
            @Override
            public Void doInBackground() {
                
                int counter = 0;
                myMethods.showProgress(progressMonitor, counter, "Sections analyzed: 0");
                for (int subject=0; subject<myProjectData.numberOfSubjects; subject++) {
                    for (int section=0; section<myProjectData.numberOfLevels; section++) {
                        if (myProjectData.sectionExists[subject][section]) {
                            // Each section's stored data is loaded, given the general thresholds
                            // and saved first, because analyzeSection takes thresholds, marks and
                            // the divide line from currentSectionData and then re-reads the file.
                            currentSectionData = myMethods.readSectionData(subject,section);
                            currentSectionData.colorTreshold = myProjectData.colorTresholdGeneral;
                            currentSectionData.intensityTreshold = myProjectData.intensityTresholdGeneral;
                            myMethods.saveSectionData(subject,section,currentSectionData);
                            myMethods.analyzeSection(subject,section);
                            myMethods.updateSectionResultsObject(subject,section);
                            counter++;
                            myMethods.showProgress(progressMonitor, counter, "Sections analyzed: "+(counter));
                            // A cancel leaves the level loop; analyzeSubject still runs for this
                            // subject before the outer loop stops.
                            if (progressMonitor.isCanceled()) {
                                break;
                            }
                        }
                    }
                    myMethods.analyzeSubject(subject);
                    if (progressMonitor.isCanceled()) {
                        break;
                    }
                }
                                
                
                return null;
            } 
           
            /**
             * Restores the window on the event thread once the run has ended, and reports a cancel
             * or a failure.
             */
            @Override
            public void done() {
                myMethods.reportTaskEnd(this, "Apply to all failed: ", myMethods.getErrorTextApplyToAllInterrupted());
                frame.setVisible(true);
            }
        }

    }
    //==============================================================
    // Private class for the middle panel of the Conversion card 
    //==============================================================

    private class Conversion_MiddlePanel extends JPanel implements MouseListener {

        /**
         * Blank placeholder until generateConversionImage reads the project's conversion image.
         */
        BufferedImage conversionImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);

        /**
         * True while the mm field holds a positive number; Update Conversion starts a
         * recalculation only when it is set.
         */
        boolean numberEntered = false;

        //==============================================================
        // Constructor
        //==============================================================

        public Conversion_MiddlePanel() {
            this.addMouseListener(this);
        }

        //==============================================================
        // Methods called when the panel is selected or left in the tree
        //==============================================================

        public void whenClickedInTree() {

            // Show the conversion panels

            middleScrollPane.getViewport().add(conversion_middlePanel);
            // Installs the card and shows the stored points, distances and factor; a pixel
            // distance of 0 or a mm value not above 0 is shown as a red prompt.
            rightScrollPane.getViewport().add(conversion_rightSidePanel);

            conversion_middlePanel.generateConversionImage();

            // Distance in pixels

            conversion_rightSidePanel.distanceLabel.setText("" + myProjectData.distancePixels);
            conversion_rightSidePanel.distanceLabel.setForeground(Color.green);

            if (myProjectData.distancePixels == 0) {
                conversion_rightSidePanel.distanceLabel.setText("Click image");
                conversion_rightSidePanel.distanceLabel.setForeground(Color.red);
            }

            // Distance in mm

            conversion_rightSidePanel.distancemmTextField.setText("" + myProjectData.distanceMM);

            conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.green);
            conversion_rightSidePanel.numberOfMMLabel.setText("" + myProjectData.distanceMM);

            if (myProjectData.distanceMM <= 0) {
                conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                conversion_rightSidePanel.numberOfMMLabel.setText("Must be more than 0");

                conversion_middlePanel.numberEntered = false;
            }

            // Conversion factor

            if (myProjectData.conversionIsUpdated) {
                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.green);
                // The factor is pixels per square millimetre, shown rounded to a whole number.
                conversion_rightSidePanel.conversionFactorLabel.setText("" + Math.round(myProjectData.conversionFactor));
            }
            else {
                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.red);
                conversion_rightSidePanel.conversionFactorLabel.setText("Needs updating");
            }
        }

        public void whenLeftInTree() {
        }

        //==============================================================
        // Useful methods
        //==============================================================

        public void generateConversionImage() {

            // Activate buffered image

            String conversionFileName = myProjectData.projectLocation + "/ConversionImage";
            // Same fixed name that BuildProject wrote the re-encoded image under.
            File conversionFile = new File(conversionFileName);
          
            // If the file cannot be read, this is reported and the previous image stays in place
            // without a new line. At first that is the blank 2000 x 2000 image.
            try { conversionImage = ImageIO.read(conversionFile); }
            catch (Exception error) {
                errorDialog.newText(myMethods.getErrorText("Could not read " + conversionFileName + ": " + error));
                return;
            }

            // Draw line

            boolean[][] linePixels = new boolean[conversionImage.getWidth()][conversionImage.getHeight()];

            for (int i = 0; i < conversionImage.getWidth(); i++) {
                for (int j = 0; j < conversionImage.getHeight(); j++) {
                    linePixels[i][j] = false;
                }
            }

            // The two points are joined and widened to the current line width. With both points
            // still at (0, 0) the line has no pixels and nothing is drawn.
            linePixels = myMethods.drawLineBoolean(linePixels, myProjectData.firstConversionPoint, myProjectData.secondConversionPoint);
            linePixels = myMethods.widenLine(linePixels, myProjectData.lineWidth);
            myMethods.changePixelsInImage(conversionImage, linePixels, myProjectData.lineColor);
        }

        /**
         * Euclidean distance rounded to whole pixels: points (10, 20) and (310, 420) differ by 300
         * and 400, giving 500.
         */
        public void calculateDistanceInPixels() {

            // Calculate distance in pixels

            double distanceX = Math.abs(myProjectData.firstConversionPoint.x - myProjectData.secondConversionPoint.x);
            double distanceY = Math.abs(myProjectData.firstConversionPoint.y - myProjectData.secondConversionPoint.y);

            double distance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);

            distance = Math.round(distance);

            myProjectData.distancePixels = (int) distance;

            // Update right side panel

            conversion_rightSidePanel.distanceLabel.setForeground(Color.green);
            conversion_rightSidePanel.distanceLabel.setText("" + myProjectData.distancePixels);

            if (myProjectData.distancePixels == 0) {
                conversion_rightSidePanel.distanceLabel.setForeground(Color.red);
                conversion_rightSidePanel.distanceLabel.setText("Click image");
            }
        }

        /**
         * Recomputes the pixel distance, re-reads the mm field and, when both are positive, sets
         * conversionFactor = (pixels / mm) squared, the number of pixels in one square millimetre.
         * Example: 500 pixels over 2 mm is 250 pixels per mm, giving 62500 pixels per mm². Areas
         * are later pixel counts divided by this.
         */
        public void calculateConversionFactor() {

            calculateDistanceInPixels();
            
            double distanceMM = 0;
            String newValue = conversion_rightSidePanel.distancemmTextField.getText();
            
            try {

              distanceMM = Double.parseDouble(newValue);
              myProjectData.distanceMM = distanceMM;

              conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.green);
              conversion_rightSidePanel.numberOfMMLabel.setText("" + distanceMM);

              numberEntered = true;

              if (distanceMM <= 0) {
              
                conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                conversion_rightSidePanel.numberOfMMLabel.setText("Must be more than 0");

                conversion_middlePanel.numberEntered = false;
              }
            }
            
            catch (NumberFormatException error) { 
            
                conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                conversion_rightSidePanel.numberOfMMLabel.setText("Not a number");

                numberEntered = false;
            }

            if ((myProjectData.distancePixels > 0) && (distanceMM > 0)) {
                myProjectData.conversionFactor = (myProjectData.distancePixels * myProjectData.distancePixels) / (distanceMM * distanceMM);

                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.green);
                conversion_rightSidePanel.conversionFactorLabel.setText("" + Math.round(myProjectData.conversionFactor));

                myProjectData.conversionIsUpdated = true;
            }
            else {
                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.red);
                conversion_rightSidePanel.conversionFactorLabel.setText("Needs updating");
                
                // If either distance is missing, the old factor stays but is marked as not
                // updated, which the results cards report.
                myProjectData.conversionIsUpdated = false;
            }
        }   

        //==============================================================
        // Method for drawing the image
        //==============================================================

        public void paint(Graphics g) {

            // Clear background

            super.paint(g);

            // Set panel size

            int width = conversionImage.getWidth();
            int height = conversionImage.getHeight();

            // paint sets the preferred size to the zoomed image so the scroll bars cover all of
            // it.
            conversion_middlePanel.setPreferredSize(new Dimension(width * myProjectData.zoomFactor / 100, height * myProjectData.zoomFactor / 100));

            // Draw image

            g.drawImage(conversionImage, 0, 0, width * myProjectData.zoomFactor / 100, height * myProjectData.zoomFactor / 100, 
                0, 0, width, height, this);
            
            // Tell the scroll pane to update the scroll bars

            revalidate();

        }

        //==============================================================
        // MouseListener methods
        //==============================================================

        public void mouseClicked(MouseEvent event) { 

            // Correct coordinates according to zoom factor

            Point currentPoint = event.getPoint(); 

            // Screen to image coordinates: at zoom 200 a click at (400, 300) is pixel (200, 150).
            currentPoint.x = (100 * currentPoint.x) / myProjectData.zoomFactor;
            currentPoint.y = (100 * currentPoint.y) / myProjectData.zoomFactor;

            // Check if click occurs in image

            if ((currentPoint.x < conversionImage.getWidth()) && (currentPoint.y < conversionImage.getHeight())) {

                // Left click for first point - Right click for second point

                if (event.getButton() == MouseEvent.BUTTON1) myProjectData.firstConversionPoint = currentPoint;
                // Left and right buttons set the two end points; the point from getPoint is stored
                // as it is.
                if (event.getButton() == MouseEvent.BUTTON3) myProjectData.secondConversionPoint = currentPoint;

                calculateDistanceInPixels();

                conversion_rightSidePanel.conversionFactorLabel.setForeground(Color.red);
                conversion_rightSidePanel.conversionFactorLabel.setText("Needs updating");

                // Moving a point invalidates the factor until Update Conversion is pressed again,
                // so the results cards show the warning meanwhile.
                myProjectData.conversionIsUpdated = false;

                generateConversionImage();

                repaint();
            }
        }

        public void mousePressed(MouseEvent event) { }

        public void mouseEntered(MouseEvent event) { }

        public void mouseExited(MouseEvent event) { }

        public void mouseReleased(MouseEvent event) { }

        public String toString() {
            return "Conversion Panel";
        }
    }

    //==============================================================
    // Inner class for the right side panel of the Conversion card 
    //==============================================================

    public class Conversion_RightSidePanel extends JPanel implements ActionListener {

        JButton helpButton; 

        JLabel descriptionLabel1a = new JLabel("Left click for first point");
        JLabel descriptionLabel1b = new JLabel("Right click for second point");
        JLabel descriptionLabel2 = new JLabel("Distance in pixels will be calculated");
        JLabel descriptionLabel3 = new JLabel("Enter corresponding distance in mm");

        JLabel infoLabel1 = new JLabel("Distance (pixels):");

        JLabel distanceLabel = new JLabel("0");

        JLabel infoLabel2 = new JLabel("Distance (mm):");

        /**
         * Enter in this field records the mm value; Update Conversion also re-reads it.
         */
        JTextField distancemmTextField = new JTextField("0", 8);
        
        JLabel numberOfMMLabel = new JLabel("Cant be zero");

        JLabel infoLabel3 = new JLabel("Pixels/mm2:");

        JLabel conversionFactorLabel = new JLabel("0");    

        JButton updateConversionFactorButton;

        //==============================================================
        // Constructor 
        //==============================================================

        public Conversion_RightSidePanel() {

            // Buttons

            helpButton = new JButton("Help");
            helpButton.addActionListener(this);

            updateConversionFactorButton = new JButton("Update Conversion");
            updateConversionFactorButton.addActionListener(this);

            // Text fields

            distancemmTextField.addActionListener(this);

            // Layout and constraints

            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            // Build = add elements

            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.PAGE_START;
            c.insets = new Insets(10, 5, 20, 5);

            add(helpButton, c);

            c.gridy++;

            c.insets = new Insets(5, 5, 5, 5);

            add(descriptionLabel1a, c);

            c.gridy++;

            add(descriptionLabel1b, c);

            c.gridy++;

            add(descriptionLabel2, c);

            c.gridy++;

            add(descriptionLabel3, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);

            add(infoLabel1, c);

            c.gridy++;
            c.insets = new Insets(5, 5, 5, 5);

            add(distanceLabel, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);

            add(infoLabel2, c);

            c.gridy++;
            c.insets = new Insets(5, 5, 5, 5);

            add(distancemmTextField, c);

            c.gridy++;

            add(numberOfMMLabel, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);

            add(infoLabel3, c);

            c.gridy++;
            c.insets = new Insets(5, 5, 5, 5);

            add(conversionFactorLabel, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);
            c.weighty = 1.0;
            
            add(updateConversionFactorButton, c);
        }

        //==============================================================
        // ActionListener
        //==============================================================

        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == distancemmTextField) {

                upperScrollPane.requestFocus();
                
                double distanceMM = 0;
                String newValue = conversion_rightSidePanel.distancemmTextField.getText();
                
                try {

                  distanceMM = Double.parseDouble(newValue);

                    // The factor label is marked only when the value changes; conversionIsUpdated
                    // itself is left as it is.
                    if (myProjectData.distanceMM != distanceMM) {

                        myProjectData.distanceMM = distanceMM;

                        conversionFactorLabel.setText("Needs updating");

                        conversionFactorLabel.setForeground(Color.red);
                    }

                    conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.green);
                    conversion_rightSidePanel.numberOfMMLabel.setText("" + distanceMM);

                    conversion_middlePanel.numberEntered = true;

                    if (distanceMM <= 0) {
                      
                      conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                      conversion_rightSidePanel.numberOfMMLabel.setText("Must be more than 0");

                      conversion_middlePanel.numberEntered = false;
                    }
                }
                
                catch (NumberFormatException error) { 

                    conversion_rightSidePanel.numberOfMMLabel.setForeground(Color.red);
                    conversion_rightSidePanel.numberOfMMLabel.setText("Not a number");

                    conversion_middlePanel.numberEntered = false;
                }
            }

            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextChoseConversionImage();
                helpDialog.newText(helpText);
            }
            
            if (e.getSource() == updateConversionFactorButton) { 
                myMethods.setWaitCursor();
                conversion_middlePanel.calculateConversionFactor();
                // calculateConversionFactor has just set numberEntered and both distances, so this
                // goes ahead only when the factor was recalculated.
                if (conversion_middlePanel.numberEntered && (myProjectData.distanceMM > 0) && (myProjectData.distancePixels > 0)) {

                    // Progress counts subjects, matching the per-subject tick in UpdateConversion.
                    progressMonitor = new ProgressMonitor(null, "Recalculating volumes", "Subjects analyzed: 0", 0, myProjectData.numberOfSubjects);

                    progressMonitor.setMillisToDecideToPopup(0);
                    progressMonitor.setMillisToPopup(0);
                    progressMonitor.setProgress(0);

                    UpdateConversion updateConversion = new UpdateConversion();
                    frame.setVisible(false);
                    updateConversion.execute(); 
                }
                // Runs right after the worker starts, not when it ends.
                myMethods.setCustomCursor();
            }
            
        }

        //==============================================================
        // SwingWorker that recalculates all volumes
        //==============================================================

        public class UpdateConversion extends SwingWorker<Void, Void> {

            /**
             * This recalculates every subject with the current factor. The main frame is hidden
             * for the whole run and shown again by done, including after a cancel.
             */
            public Void doInBackground() {

                // Pixel counts do not depend on the factor, so only the result rows and volumes,
                // which divide by it, are recomputed; no image is analysed again.
                int counter = 0;

                myMethods.showProgress(progressMonitor, counter, "Subjects analyzed: 0");
            
                for (int s = 0; s < myProjectData.numberOfSubjects; s++) {
                
                    for (int l = 0; l < myProjectData.numberOfLevels; l++) {
                    
                        if (myProjectData.sectionExists[s][l]) {
                            myMethods.updateSectionResultsObject(s, l);
                        }
                    }
                    
                    myMethods.analyzeSubject(s);

                    counter++;

                    myMethods.showProgress(progressMonitor, counter, "Subjects analyzed: " + counter);
                    
                    if (progressMonitor.isCanceled()) {
                        break;
                    }
                }

                return null;
            }
            
            public void done() {
                myMethods.reportTaskEnd(this, "Update conversion failed: ", myMethods.getErrorTextUpdateConversionInterrupted());
                frame.setVisible(true);
            }
        }
    }
    /**
     * Subject overview: every section image of one subject stacked vertically with its index, file
     * name and level.
     */
    public class Subject_MiddlePanel extends JPanel {
        int subject = 0;
        /**
         * Replaced on each selection by an array with one slot per level.
         */
        BufferedImage[] images = new BufferedImage[100];
        int imageHeigth = 10;
        int imageWidth = 10;
        int sectionsInSubject;
        
        public void whenClickedInTree(int currentSubject) {
            // Images are reloaded on each selection, so hand marks are not shown here; this card
            // reads the stored original images only.
            myMethods.setWaitCursor();
            
            subject = currentSubject;
            sectionsInSubject = 0;
            images = new BufferedImage[myProjectData.numberOfLevels];
            // Row i shows level i, up to the last section that exists. An image that cannot be
            // read is reported and its row stays empty. Width and height come from the last image
            // read, so all sections are drawn at that size.
            for (int i = 0; i < myProjectData.numberOfLevels; i++) {
                if (myProjectData.sectionExists[subject][i]) {
                    // sectionsInSubject ends as the last existing index plus one, the number of
                    // rows drawn.
                    sectionsInSubject = i + 1;
                    try {
                        String fileName = myMethods.getOriginalImageFileName(subject, i);
                        File file = new File(fileName);
                        images[i] = ImageIO.read(file);
                        imageWidth = images[i].getWidth();
                        imageHeigth = images[i].getHeight();
                    }
                    catch (IOException error) {
                        errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, i, error));
                    }
                }
            }
            middleScrollPane.getViewport().add(subject_middlePanel);
            rightScrollPane.getViewport().add(subject_rightSidePanel);
            middleScrollPane.repaint();
            
            myMethods.setCustomCursor();
        }
        
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            // Example: zoom 50 and 1000 by 800 images give 500 by 400 rows, with three caption
            // lines starting at x 505.
            int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
            int drawHeight = imageHeigth * myProjectData.zoomFactor / 100;
            FontMetrics fontMetrics = g.getFontMetrics();
            int fontHeight = fontMetrics.getHeight();
            int sectionNumber = 0;
            
            subject_middlePanel.setPreferredSize(new Dimension(drawWidth+300, sectionsInSubject * drawHeight));
            for (int i = 0; i < sectionsInSubject; i++) {
                sectionNumber = i+1;
                g.drawImage(images[i], 0, drawHeight * i, drawWidth, drawHeight, this);
                g.drawString("Section " + sectionNumber,drawWidth+5, drawHeight*i + fontHeight);
                g.drawString("" + myProjectData.sectionName[subject][i],drawWidth+5, drawHeight*i + 2*fontHeight);
                g.drawString("Level: " + myProjectData.bregmaLevels[subject][i],drawWidth+5, drawHeight*i + 3*fontHeight);
            }
            revalidate();
        }
        
    }
    
    /**
     * Section overview: original, hand-corrected and detected-area images, then one image per user
     * area, stacked vertically.
     */
    private class Section_MiddlePanel extends JPanel {
        int subject = 0;
        int section = 0;
        BufferedImage originalImage;
        BufferedImage adjustedImage;
        BufferedImage areasImage;
        BufferedImage[] UDAimages;
        int imageHeigth = 10;
        int imageWidth = 10;

        public void whenClickedInTree(int currentSubject, int currentSection) {
            subject = currentSubject;
            section = currentSection;
            UDAimages = new BufferedImage[myProjectData.numberOfUDA];
            currentSectionData = myMethods.readSectionData(subject, section);
            section_rightSidePanel.levelLabel.setText("" + myProjectData.bregmaLevels[subject][section]);
            section_rightSidePanel.bregmaLevelTextField.setText("" + myProjectData.bregmaLevels[subject][section]);
            // updateBregmaLevel re-stores the shown level and reruns the continuity check, subject
            // volumes and this section's result row, so opening a section refreshes its results.
            section_rightSidePanel.updateBregmaLevel();
            
            myMethods.setWaitCursor();
            generateImages();
            myMethods.setCustomCursor();
            
            middleScrollPane.getViewport().add(section_middlePanel);
            rightScrollPane.getViewport().add(section_rightSidePanel);
            repaint();
        }
        
        public void whenLeftInTree(int currentSubject, int currentSection) {
            
        }
        
        /**
         * Reads the same file several times to get independent images, so marking one leaves the
         * others untouched.
         */
        public void generateImages() {
            String fileName;
            File file;
            try {
                fileName = myMethods.getOriginalImageFileName(subject, section);
                file = new File(fileName);
                originalImage = ImageIO.read(file);
                fileName = myMethods.getOriginalImageFileName(subject, section);
                file = new File(fileName);
                adjustedImage = ImageIO.read(file);
                myMethods.changePixelsInImage(adjustedImage, currentSectionData.markedAsBackground, myProjectData.addBackgroundColor);
                myMethods.changePixelsInImage(adjustedImage, currentSectionData.markedAsTissue, myProjectData.addTissueColor);
                // areasImage is read unmarked; getTissuePixels applies the hand marks from
                // currentSectionData itself.
                areasImage = ImageIO.read(file);
                imageWidth = originalImage.getWidth();
                imageHeigth = originalImage.getHeight();
            } 
            catch (IOException error) {
                errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, section, error));
                return;
            }   
            for (int i = 0; i < myProjectData.numberOfUDA; i++) {
                UDAimages[i] = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
                try {
                    fileName = myMethods.getOriginalImageFileName(subject, section);
                    file = new File(fileName);
                    UDAimages[i] = ImageIO.read(file);
                } 
                catch (IOException error) {
                } 
            }
            // Same pipeline as analyzeSection: tissue mask, largest object, its ring, a start
            // point, the filled inside, and ventricles as inside pixels that are not tissue.
            boolean tissuePixels[][] = myMethods.getTissuePixels(areasImage);
            boolean objectPixels[][] = myMethods.newGetLargestTissueObject(tissuePixels);
            boolean outlinePixels[][] = myMethods.findOutline(objectPixels, imageWidth, imageHeigth);
            Point startPosition = myMethods.findStartPositionFromOutline(outlinePixels);
            boolean insidePixels[][] = myMethods.newFillInside(outlinePixels, startPosition);
            boolean ventriclePixels[][] = myMethods.getVentriclePixels(tissuePixels, insidePixels);
            boolean isLeft[][] = myMethods.isLeftFromArray(currentSectionData.lrDividePixels);

            WritableRaster destinationRaster = areasImage.getRaster();
            int[] black = {0, 0, 0};
            int[] red = {255, 0, 0};
            int[] blue = {0, 0, 255};
            int[] green = {0, 255, 0};
            for (int i = 0; i < imageWidth; i++) {
                for (int j = 0; j < imageHeigth; j++) {
                    // Left tissue red, right tissue black, left ventricle blue, right ventricle
                    // green. Ventricle pixels are never tissue, so the colours do not overlap, and
                    // tissue outside the largest object is left uncoloured because insidePixels is
                    // required.
                    if ((insidePixels[i][j]) && (tissuePixels[i][j]) && (isLeft[i][j])) {
                        destinationRaster.setPixel(i, j, red);
                    }    
                    if ((insidePixels[i][j]) && (tissuePixels[i][j]) && (!isLeft[i][j])) {
                        destinationRaster.setPixel(i, j, black);
                    }  
                    if ((ventriclePixels[i][j]) && (isLeft[i][j])) {
                        destinationRaster.setPixel(i, j, blue);
                    }
                    if ((ventriclePixels[i][j]) && (!isLeft[i][j])) {
                        destinationRaster.setPixel(i, j, green);
                    }
                }
            }
            
            // Füller av alla UDA
            for (int UDAnumber = 0; UDAnumber < myProjectData.numberOfUDA; UDAnumber++) {
                // Each area image gets the hand marks and the drawn outline in black before its
                // fill.
                myMethods.changePixelsInImage(UDAimages[UDAnumber], currentSectionData.markedAsBackground, myProjectData.addBackgroundColor);
                myMethods.changePixelsInImage(UDAimages[UDAnumber], currentSectionData.markedAsTissue, myProjectData.addTissueColor);
                boolean UDAoutlinePixels[][] = myMethods.widenLine(currentSectionData.UDAlinePixels[UDAnumber], myProjectData.lineWidth);
                myMethods.changePixelsInImage(UDAimages[UDAnumber], UDAoutlinePixels, black);
                if (currentSectionData.haveUdaOrigin[UDAnumber]) {
                    Point UDAstartPosition = currentSectionData.udaOrigin[UDAnumber];
                    for (int i = 0; i < imageWidth; i++) {
                        // The image frame is set in the area's line mask, so the fill from the
                        // origin stops one pixel inside the edge. This writes into
                        // currentSectionData's own mask.
                        currentSectionData.UDAlinePixels[UDAnumber][i][0] = true;
                        currentSectionData.UDAlinePixels[UDAnumber][i][imageHeigth-1] = true;
                    }
                    for (int i = 0; i < imageHeigth; i++) {
                        currentSectionData.UDAlinePixels[UDAnumber][0][i] = true;
                        currentSectionData.UDAlinePixels[UDAnumber][imageWidth-1][i] = true;
                    }
                    boolean UDApixels[][] = myMethods.newFillInside(currentSectionData.UDAlinePixels[UDAnumber], UDAstartPosition);
                    boolean includeTissue = myProjectData.includeTissue[UDAnumber];
                    boolean includeBackground = myProjectData.includeBackground[UDAnumber];
                    for (int i = 0; i < imageWidth; i++) {
                        for (int j = 0; j < imageHeigth; j++) {
                            // Tissue or background pixels are dropped according to the area's
                            // choice in step 5, as pixelsInUDA does for the counts.
                            if ((tissuePixels[i][j] == true) && (includeTissue == false)) {
                                UDApixels[i][j] = false;
                            }
                            if ((tissuePixels[i][j] == false) && (includeBackground == false)) {
                                UDApixels[i][j] = false;
                            }
                        }
                    }                   
                    myMethods.changePixelsInImage(UDAimages[UDAnumber], UDApixels, green);
                }
            }
        }
        
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
            int drawHeigth = imageHeigth * myProjectData.zoomFactor / 100;
            FontMetrics fontMetrics = g.getFontMetrics();
            int fontHeight = fontMetrics.getHeight();
            // Rows: three fixed images plus one per area, with 300 pixels on the right for
            // captions.
            section_middlePanel.setPreferredSize(new Dimension(drawWidth+300, (3+myProjectData.numberOfUDA) * drawHeigth));
            
            g.drawImage(originalImage, 0, 0, drawWidth, drawHeigth, this);
            g.drawString("Original image",drawWidth+5, fontHeight);
            
            g.drawImage(adjustedImage, 0, drawHeigth, drawWidth, drawHeigth, this);
            g.drawString("Adjusted image",drawWidth+5, drawHeigth + fontHeight);
            
            g.drawImage(areasImage, 0, 2*drawHeigth, drawWidth, drawHeigth, this);
            g.drawString("Detected areas",drawWidth+5, 2*drawHeigth + fontHeight);
        
            for (int UDAnumber = 0; UDAnumber < myProjectData.numberOfUDA; UDAnumber++) {
                g.drawImage(UDAimages[UDAnumber], 0, (3+UDAnumber)*drawHeigth, drawWidth, drawHeigth, this);
                g.drawString("" + myProjectData.UDAnames[UDAnumber],drawWidth+5, (3+UDAnumber)*drawHeigth + fontHeight);
            }
            revalidate();
        }    
    }
    
    /**
     * Shows and edits the level of the section shown in Section_MiddlePanel.
     */
    private class Section_RightSidePanel extends JPanel implements ActionListener {
        JLabel infoLabel = new JLabel("Current level");
        JLabel levelLabel = new JLabel("");
        JButton updateBregmaLevelButton;
        JTextField bregmaLevelTextField = new JTextField("", 8);
        JLabel warningLabel = new JLabel("");
        
        public Section_RightSidePanel() {
            updateBregmaLevelButton = new JButton("Update Bregma Level");
            updateBregmaLevelButton.addActionListener(this);
            bregmaLevelTextField.addActionListener(this);
            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.insets = new Insets(10,5,5,5);
            c.anchor = GridBagConstraints.PAGE_START;
            add(infoLabel, c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(levelLabel, c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(updateBregmaLevelButton, c);
            c.gridy++;
            c.insets = new Insets(5,5,5,5);
            add(bregmaLevelTextField, c);
            c.gridy++;
            c.weighty = 1;
            add(warningLabel, c);
        }
        /**
         * Parses the text into the shown section's level, then checks the subject's levels and
         * refreshes results. A non-number leaves the stored level as it was, but the checks and
         * recalculation still run.
         */
        public void updateBregmaLevel() {
            boolean isNumber = false;
            String bregmaLevel = "";
            bregmaLevel = bregmaLevelTextField.getText();
            try {
                myProjectData.bregmaLevels[section_middlePanel.subject][section_middlePanel.section] = Double.parseDouble(bregmaLevel);
                isNumber = true;
                warningLabel.setText("");
                levelLabel.setText("" + myProjectData.bregmaLevels[section_middlePanel.subject][section_middlePanel.section]);
            } 
            catch (Exception error) {
            } 
            if (!isNumber) {
                warningLabel.setForeground(Color.red);
                warningLabel.setText("Not a number");
            } 
            else {
                boolean allIncreasing = true;
                boolean allDecreasing = true;
                int subject = section_middlePanel.subject;
                int section = section_middlePanel.section;
                // Each level is compared with the next only when both sections exist. Equal
                // neighbours fail both tests, so 1.0, 0.5, 0.5 is neither increasing nor
                // decreasing and is flagged.
                for (int i = 0; i < myProjectData.numberOfLevels-1; i++) {
                    if (myProjectData.sectionExists[subject][i] && myProjectData.sectionExists[subject][i+1]) {
                        if (myProjectData.bregmaLevels[subject][i] >= myProjectData.bregmaLevels[subject][i+1]) {
                            allIncreasing = false;
                        }
                        if (myProjectData.bregmaLevels[subject][i] <= myProjectData.bregmaLevels[subject][i+1]) {
                            allDecreasing = false;
                        }
                    }
                }
                // The subject's flag feeds allLevelsContinous, recomputed below over all subjects,
                // which the results cards report.
                if ((allIncreasing == false) && (allDecreasing == false)) {
                    warningLabel.setForeground(Color.red);
                    warningLabel.setText("Values must continously increase or decrease");
                    myProjectData.continousLevels[subject] = false;
                }
                else {
                    warningLabel.setForeground(Color.red);
                    warningLabel.setText("");
                    myProjectData.continousLevels[subject] = true;
                }
            }
            myProjectData.allLevelsContinous = true;
            for (int i = 0; i < myProjectData.numberOfSubjects; i++) {
                if (myProjectData.continousLevels[i] == false) {
                    myProjectData.allLevelsContinous = false;
                }
            }
            // Volumes depend on level spacing, so the subject is recomputed; the row is refreshed
            // because it shows the level.
            myMethods.analyzeSubject(section_middlePanel.subject);
            myMethods.updateSectionResultsObject(section_middlePanel.subject, section_middlePanel.section);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == updateBregmaLevelButton) {
                updateBregmaLevel();
            }
            // Enter does the same as the button and also returns focus to upperScrollPane so the
            // W, A, S and D keys work again.
            if (e.getSource() == bregmaLevelTextField) {
                upperScrollPane.requestFocus();
                updateBregmaLevel();
            }
        }
    }
    
    //*****************************************************************************************************************************************************************************
    //
    //
    // Middle panel
    //
    //
    private class AdjustImage_MiddlePanel
            extends JPanel
            implements MouseListener,MouseMotionListener {

        /**
         * Indices of the section being edited; set by whenClickedInTree and used when saving in
         * whenLeftInTree.
         */
        int subject                     = 0;
        int section                     = 0;
        /**
         * true makes the brush mark background (Remove tissue); false makes it mark tissue (Add
         * tissue).
         */
        boolean addBackground         = true;
        /**
         * Brush radius in image pixels, changed by the right panel's size buttons.
         */
        int size                     = 10;
        /**
         * Brush radius on screen, size * zoomFactor / 100.
         */
        int circleDrawSize             = 10;
        /**
         * Colour of the brush outline ring, set by the Add and Remove buttons.
         */
        int drawColor[] = {255, 255, 255};

        /**
         * Placeholder until the constructor's setTransparentCursor replaces it with an invisible
         * cursor, so over the editable images only the drawn ring shows the brush position.
         */
        Cursor transparentCursor    = new Cursor(Cursor.HAND_CURSOR);
        boolean cursorOverPanel = false;
        Point currentPoint = new Point(100, 100);
        /**
         * Top-left corner of the ring's bounding box: cursor position minus the on-screen radius.
         */
        int circlePosX = 100;
        int circlePosY = 100;
        int circleSize = 20;
        int cursorPosX = 100;
        int cursorPosY = 100;

        /**
         * originalImage is the unmarked section, imageToAdjust has the hand marks, modifiedImage
         * shows detected tissue in red; paint draws them top to bottom.
         */
        BufferedImage originalImage    = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);
        BufferedImage imageToAdjust    = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);
        BufferedImage modifiedImage    = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);

        public AdjustImage_MiddlePanel() {
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
            setTransparentCursor();
        }

        //*****************************************************************************************************************************************************************************
        public void mouseClicked(MouseEvent e) {
            // Left click paints the brush on the middle or bottom image, whichever holds the
            // click: the point is shifted up by one or two image heights and scaled back. Example
            // at zoom 50, 1000 by 800 image drawn 500 by 400: a click at (100, 500) maps to (200,
            // 200) in the middle image and to y -600 for the bottom one, which is skipped.
            if (e.getButton() == MouseEvent.BUTTON1) {
                int imageWidth = originalImage.getWidth();
                int imageHeight = originalImage.getHeight();
                int drawWidth = (imageWidth * myProjectData.zoomFactor / 100);
                int drawHeight = (imageHeight * myProjectData.zoomFactor / 100);

                currentPoint = e.getPoint();
                currentPoint.y = currentPoint.y - drawHeight;
                currentPoint.y = (currentPoint.y * imageHeight / drawHeight);
                currentPoint.x = (currentPoint.x * imageWidth / drawWidth);
                if ((currentPoint.x < imageWidth) && (currentPoint.x > -1) && (currentPoint.y < imageHeight) && (currentPoint.y > -1))
                    newDrawPoint(currentPoint);

                currentPoint = e.getPoint();
                currentPoint.y = currentPoint.y - (2 * drawHeight);
                currentPoint.y = (currentPoint.y * imageHeight / drawHeight);
                currentPoint.x = (currentPoint.x * imageWidth / drawWidth);
                if ((currentPoint.x < imageWidth) && (currentPoint.x > -1) && (currentPoint.y < imageHeight) && (currentPoint.y > -1))
                    newDrawPoint(currentPoint);

                repaint();

                currentPoint = e.getPoint();
                cursorPosX = currentPoint.x;
                cursorPosY = currentPoint.y;
                circleDrawSize = size * myProjectData.zoomFactor / 100;
                circlePosX = cursorPosX - circleDrawSize;
                circlePosY = cursorPosY - circleDrawSize;
                circleSize = circleDrawSize * 2;
            }

            // Right click rebuilds the marked and detected images, so detection reflects the new
            // marks.
            if (e.getButton() == MouseEvent.BUTTON3) {
                adjustImage_middlePanel.generateAdjustedImage();
                adjustImage_middlePanel.generateResultImage();
                adjustImage_middlePanel.repaint();
            }
        }

        //*****************************************************************************************************************************************************************************
        public void mouseDragged(MouseEvent e) {
            // Dragging paints continuously with the same mapping as a left click.
            currentPoint = e.getPoint();
            int imageWidth = originalImage.getWidth();
            int imageHeight = originalImage.getHeight();
            int drawWidth = (imageWidth * myProjectData.zoomFactor / 100);
            int drawHeight = (imageHeight * myProjectData.zoomFactor / 100);
            currentPoint.y = currentPoint.y - drawHeight;
            currentPoint.y = (currentPoint.y * imageHeight / drawHeight);
            currentPoint.x = (currentPoint.x * imageWidth / drawWidth);
            if ((currentPoint.x < imageWidth) && (currentPoint.x > -1) && (currentPoint.y < imageHeight) && (currentPoint.y > -1))
                newDrawPoint(currentPoint);

            currentPoint = e.getPoint();
            currentPoint.y = currentPoint.y - ( 2 * drawHeight);
            currentPoint.y = (currentPoint.y * imageHeight / drawHeight);
            currentPoint.x = (currentPoint.x * imageWidth / drawWidth);
            if ((currentPoint.x < imageWidth) && (currentPoint.x > -1) && (currentPoint.y < imageHeight) && (currentPoint.y > -1))
                newDrawPoint(currentPoint);

            repaint();

            currentPoint = e.getPoint();
            cursorPosX = currentPoint.x;
            cursorPosY = currentPoint.y;
            circleDrawSize = size * myProjectData.zoomFactor / 100;
            circlePosX = cursorPosX - circleDrawSize;
            circlePosY = cursorPosY - circleDrawSize;
            circleSize = circleDrawSize * 2;
        }

        //*****************************************************************************************************************************************************************************
        public void mouseMoved(MouseEvent e) {
            // Clears the readouts and restores the default cursor, then refills them for whichever
            // of the three bands holds the cursor. Every band reads the pixel from originalImage,
            // the unmarked section, and the two lower bands switch to the invisible cursor.
            int thisPixel[] = new int[3];
            int imageWidth = originalImage.getWidth();
            int imageHeight = originalImage.getHeight();
            int drawWidth = (imageWidth * myProjectData.zoomFactor / 100);
            int drawHeight = (imageHeight * myProjectData.zoomFactor / 100);
            Point cursorPosition = e.getPoint();
            Point imagePosition = new Point();

            middleScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            cursorOverPanel = false;
            adjustImage_rightSidePanel.redValue.setText("Red: ---");
            adjustImage_rightSidePanel.greenValue.setText("Green: ---");
            adjustImage_rightSidePanel.blueValue.setText("Blue: ---");
            adjustImage_rightSidePanel.colorValueLabel.setText("Color: ---");
            adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: ---");
            adjustImage_rightSidePanel.resultLabel.setText("Pixel is: ---");

            //display color values of pixel under mouse cursor
            if ((cursorPosition.y < drawHeight) && (cursorPosition.x < drawWidth)) {
                imagePosition.x = cursorPosition.x * 100 / myProjectData.zoomFactor;
                imagePosition.y = cursorPosition.y;
                imagePosition.y = imagePosition.y * 100 / myProjectData.zoomFactor;
                WritableRaster raster = originalImage.getRaster();
                thisPixel = raster.getPixel(imagePosition.x, imagePosition.y, thisPixel);

                adjustImage_rightSidePanel.redValue.setText("Red: " + thisPixel[0]);
                adjustImage_rightSidePanel.greenValue.setText("Green: " + thisPixel[1]);
                adjustImage_rightSidePanel.blueValue.setText("Blue: " + thisPixel[2]);
                int redPlusBlue = thisPixel[0] + thisPixel[2];
                int intensity = thisPixel[0] + thisPixel[1] + thisPixel[2];
                double tempDouble = (double) redPlusBlue / intensity;
                tempDouble = tempDouble * 1000;
                tempDouble = Math.round(tempDouble);
                tempDouble = tempDouble / 10;
                adjustImage_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
                adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: " + intensity);
                if (myMethods.pixelIsTissue(thisPixel)) {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
                }
                else {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Background");
                }
                adjustImage_rightSidePanel.repaint();
            }
            if ((cursorPosition.y > (drawHeight)) && (cursorPosition.y < (2 * drawHeight)) && (cursorPosition.x < drawWidth)) {
                middleScrollPane.setCursor(transparentCursor);
                cursorOverPanel = true;
                imagePosition.x = cursorPosition.x * 100 / myProjectData.zoomFactor;
                imagePosition.y = cursorPosition.y - drawHeight;
                imagePosition.y = imagePosition.y * 100 / myProjectData.zoomFactor;
                WritableRaster raster = originalImage.getRaster();
                thisPixel = raster.getPixel(imagePosition.x, imagePosition.y, thisPixel);

                adjustImage_rightSidePanel.redValue.setText("Red: " + thisPixel[0]);
                adjustImage_rightSidePanel.greenValue.setText("Green: " + thisPixel[1]);
                adjustImage_rightSidePanel.blueValue.setText("Blue: " + thisPixel[2]);
                int redPlusBlue = thisPixel[0] + thisPixel[2];
                int intensity = thisPixel[0] + thisPixel[1] + thisPixel[2];
                double tempDouble = (double) redPlusBlue / intensity;
                tempDouble = tempDouble * 1000;
                tempDouble = Math.round(tempDouble);
                tempDouble = tempDouble / 10;
                adjustImage_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
                adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: " + intensity);
                if (myMethods.pixelIsTissue(thisPixel)) {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
                }
                else {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Background");
                }
                adjustImage_rightSidePanel.repaint();
            }
            if ((cursorPosition.y > (2 * drawHeight)) && (cursorPosition.y < (3 * drawHeight)) && (cursorPosition.x < drawWidth)) {
                middleScrollPane.setCursor(transparentCursor);
                cursorOverPanel = true;
                imagePosition.x = cursorPosition.x * 100 / myProjectData.zoomFactor;
                imagePosition.y = cursorPosition.y - (2*drawHeight);
                imagePosition.y = imagePosition.y * 100 / myProjectData.zoomFactor;
                WritableRaster raster = originalImage.getRaster();
                thisPixel = raster.getPixel(imagePosition.x, imagePosition.y, thisPixel);

                adjustImage_rightSidePanel.redValue.setText("Red: " + thisPixel[0]);
                adjustImage_rightSidePanel.greenValue.setText("Green: " + thisPixel[1]);
                adjustImage_rightSidePanel.blueValue.setText("Blue: " + thisPixel[2]);
                int redPlusBlue = thisPixel[0] + thisPixel[2];
                int intensity = thisPixel[0] + thisPixel[1] + thisPixel[2];
                double tempDouble = (double) redPlusBlue / intensity;
                tempDouble = tempDouble * 1000;
                tempDouble = Math.round(tempDouble);
                tempDouble = tempDouble / 10;
                adjustImage_rightSidePanel.colorValueLabel.setText("Color: " + tempDouble);
                adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: " + intensity);
                if (myMethods.pixelIsTissue(thisPixel)) {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Tissue");
                }
                else {
                    adjustImage_rightSidePanel.resultLabel.setText("Pixel is: Background");
                }
                adjustImage_rightSidePanel.repaint();
            }

            // The ring position is tracked on every move; the continuous repaint in paint draws
            // it.
            currentPoint = e.getPoint();
            cursorPosX = currentPoint.x;
            cursorPosY = currentPoint.y;
            circleDrawSize = size * myProjectData.zoomFactor / 100;
            circlePosX = cursorPosX - circleDrawSize;
            circlePosY = cursorPosY - circleDrawSize;
            circleSize = circleDrawSize * 2;

            adjustImage_rightSidePanel.repaint();
        }

        //*****************************************************************************************************************************************************************************
        public void mouseEntered(MouseEvent e) {
            cursorOverPanel = true;
        }

        //*****************************************************************************************************************************************************************************
        public void mouseExited(MouseEvent e) {
            cursorOverPanel = false;
            adjustImage_rightSidePanel.redValue.setText("Red: ---");
            adjustImage_rightSidePanel.greenValue.setText("Green: ---");
            adjustImage_rightSidePanel.blueValue.setText("Blue: ---");
            adjustImage_rightSidePanel.colorValueLabel.setText("Color: ---");
            adjustImage_rightSidePanel.intensityValueLabel.setText("Intensity: ---");
            adjustImage_rightSidePanel.resultLabel.setText("Pixel is: ---");
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        //*****************************************************************************************************************************************************************************
        public void whenClickedInTree(int currentSubject, int currentSection) {
            myMethods.setWaitCursor();
            subject = currentSubject;
            section = currentSection;
            // Loads the section's stored marks and thresholds; updateTextFields then shows that
            // section's thresholds.
            currentSectionData = myMethods.readSectionData(subject, section);
            adjustImage_rightSidePanel.updateTextFields();
            adjustImage_rightSidePanel.colorWarningLabel.setText("");
            adjustImage_rightSidePanel.intensityWarningLabel.setText("");
            generateOriginalImage();
            generateAdjustedImage();
            generateResultImage();
            middleScrollPane.getViewport().add(adjustImage_middlePanel);
            rightScrollPane.getViewport().add(adjustImage_rightSidePanel);
            adjustImage_middlePanel.setPreferredSize(new Dimension(originalImage.getWidth(), originalImage.getHeight() * 3 + 300));
            myMethods.setCustomCursor();
        }

        //*****************************************************************************************************************************************************************************
        public void whenLeftInTree() {
            // Saves the edits first because analyzeSection re-reads the file; then the counts, the
            // section's result row and the subject volumes are recomputed in that order, each
            // using the step before.
            myMethods.setWaitCursor();
            myMethods.saveSectionData(subject, section, currentSectionData);
            myMethods.analyzeSection(subject,section);
            myMethods.updateSectionResultsObject(subject,section);
            myMethods.analyzeSubject(subject);
            myMethods.setCustomCursor();
        }

        //*****************************************************************************************************************************************************************************
        public void newDrawPoint(Point newPoint) {
            // Paints a disc of radius size around the point into both mark arrays and both edited
            // images. The four sign combinations of (i, j) cover the quadrants: with size 10,
            // offset (9, 4) is inside since the square root of 97 is below 10, and (8, 6) is not.
            // Each quadrant's write is tried on its own, so a disc over the image edge keeps its
            // inside pixels.
            WritableRaster adjustRaster = imageToAdjust.getRaster();
            WritableRaster resultRaster = modifiedImage.getRaster();

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (Math.sqrt(i * i + j * j) < size) {
                        try {
                            if (addBackground) {
                                // The two marks are set opposite each other, so a pixel is marked
                                // as background or tissue but not both.
                                currentSectionData.markedAsBackground[newPoint.x - i][newPoint.y - j] = true;
                                currentSectionData.markedAsTissue[newPoint.x - i][newPoint.y - j] = false;
                                adjustRaster.setPixel(newPoint.x - i, newPoint.y - j, myProjectData.addBackgroundColor);
                                resultRaster.setPixel(newPoint.x - i, newPoint.y - j, myProjectData.addBackgroundColor);
                            }
                            else {
                                currentSectionData.markedAsBackground[newPoint.x - i][newPoint.y - j] = false;
                                currentSectionData.markedAsTissue[newPoint.x - i][newPoint.y - j] = true;
                                adjustRaster.setPixel(newPoint.x - i, newPoint.y - j, myProjectData.addTissueColor);
                                resultRaster.setPixel(newPoint.x - i, newPoint.y - j, myProjectData.addTissueColor);
                            }
                        }
                        catch (Exception ex) {
                        }
                        try {
                            if (addBackground) {
                                currentSectionData.markedAsBackground[newPoint.x - i][newPoint.y + j] = true;
                                currentSectionData.markedAsTissue[newPoint.x - i][newPoint.y + j] = false;
                                adjustRaster.setPixel(newPoint.x - i, newPoint.y + j, myProjectData.addBackgroundColor);
                                resultRaster.setPixel(newPoint.x - i, newPoint.y + j, myProjectData.addBackgroundColor);
                            }
                            else {
                                currentSectionData.markedAsBackground[newPoint.x - i][newPoint.y + j] = false;
                                currentSectionData.markedAsTissue[newPoint.x - i][newPoint.y + j] = true;
                                adjustRaster.setPixel(newPoint.x - i, newPoint.y + j, myProjectData.addTissueColor);
                                resultRaster.setPixel(newPoint.x - i, newPoint.y + j, myProjectData.addTissueColor);
                            }
                        }
                        catch (Exception ex) {
                        }
                        try {
                            if (addBackground) {
                                currentSectionData.markedAsBackground[newPoint.x + i][newPoint.y - j] = true;
                                currentSectionData.markedAsTissue[newPoint.x + i][newPoint.y - j] = false;
                                adjustRaster.setPixel(newPoint.x + i, newPoint.y - j, myProjectData.addBackgroundColor);
                                resultRaster.setPixel(newPoint.x + i, newPoint.y - j, myProjectData.addBackgroundColor);
                            }
                            else {
                                currentSectionData.markedAsBackground[newPoint.x + i][newPoint.y - j] = false;
                                currentSectionData.markedAsTissue[newPoint.x + i][newPoint.y - j] = true;
                                adjustRaster.setPixel(newPoint.x + i, newPoint.y - j, myProjectData.addTissueColor);
                                resultRaster.setPixel(newPoint.x + i, newPoint.y - j, myProjectData.addTissueColor);
                            }
                        }
                        catch (Exception ex) {
                        }
                        try {
                            if (addBackground) {
                                currentSectionData.markedAsBackground[newPoint.x + i][newPoint.y + j] = true;
                                currentSectionData.markedAsTissue[newPoint.x + i][newPoint.y + j] = false;
                                adjustRaster.setPixel(newPoint.x + i, newPoint.y + j, myProjectData.addBackgroundColor);
                                resultRaster.setPixel(newPoint.x + i, newPoint.y + j, myProjectData.addBackgroundColor);
                            }
                            else {
                                currentSectionData.markedAsBackground[newPoint.x + i][newPoint.y + j] = false;
                                currentSectionData.markedAsTissue[newPoint.x + i][newPoint.y + j] = true;
                                adjustRaster.setPixel(newPoint.x + i, newPoint.y + j, myProjectData.addTissueColor);
                                resultRaster.setPixel(newPoint.x + i, newPoint.y + j, myProjectData.addTissueColor);
                            }
                        }
                        catch (Exception ex) {
                        }

                    }
                }
            }
        }

		public void generateOriginalImage() {
			// read original image file
			try {
				File originalImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
				// If the read fails, the previous originalImage stays.
				originalImage = ImageIO.read(originalImageFile);
			} catch (IOException error) {
				errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, section, error));
			}
		}
		public void generateAdjustedImage() {
			// read original image file
			try {
				File originalImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
				imageToAdjust = ImageIO.read(originalImageFile);
			} catch (IOException error) {
				errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, section, error));
				return;
			}
			// mark background pixels
			myMethods.changePixelsInImage(imageToAdjust,currentSectionData.markedAsBackground,myProjectData.addBackgroundColor);
			// mark tissue pixels
			myMethods.changePixelsInImage(imageToAdjust,currentSectionData.markedAsTissue,myProjectData.addTissueColor);
		}
		public void generateResultImage() {
			// read original image file
			try {
				File originalImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
				modifiedImage = ImageIO.read(originalImageFile);
			} catch (IOException error) {
				errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, section, error));
				return;
			}
			// mark tissue pixels
			boolean[][] tissuePixels = myMethods.getTissuePixels(modifiedImage);
			WritableRaster destinationRaster = modifiedImage.getRaster();
			int[] red = {255,0,0};
			for (int i = 0; i < modifiedImage.getWidth(); i++) {
				for (int j = 0; j < modifiedImage.getHeight(); j++) {
					if (tissuePixels[i][j]==true) {
						destinationRaster.setPixel(i,j,red);
					}
				}
			}
		}

		@Override
		public void paint(Graphics g) {

			super.paint(g);
			int imageWidth = originalImage.getWidth();
			int imageHeight = originalImage.getHeight();
			int drawWidth = imageWidth*myProjectData.zoomFactor/100;  // scaling
			int drawHeight = imageHeight*myProjectData.zoomFactor/100;
			adjustImage_middlePanel.setPreferredSize(new Dimension(drawWidth+300,3*drawHeight));

			// draw image 1
			g.drawString("Original image",drawWidth+10,15);
			g.drawImage(originalImage,0,0,drawWidth,drawHeight,this);
			// draw image 2
			g.drawString("Adjust this image",drawWidth+10,15+drawHeight);
			g.drawImage(imageToAdjust,0,1*drawHeight,drawWidth,drawHeight,this);
			// draw image 3
			g.drawString("Detected tissue pixels",drawWidth+10,15+2*drawHeight);
			g.drawImage(modifiedImage,0,2*drawHeight,drawWidth,drawHeight,this);

			// give cursor an outline
			if (cursorOverPanel==true) {
				// A coloured ring with a black ring one pixel outside it stays visible on light
				// and dark images alike.
				Graphics2D g2 = (Graphics2D) g;
				g2.setColor(new Color(drawColor[0],drawColor[1],drawColor[2]));
				g2.draw(new Ellipse2D.Double(circlePosX,circlePosY,circleSize,circleSize));
				g2.setColor(Color.BLACK);
				g2.draw(new Ellipse2D.Double(circlePosX-1,circlePosY-1,circleSize+2,circleSize+2));
			}

			// update the panel
			repaint();
			// Together with the repaint just above, this keeps the panel redrawing so the brush
			// ring follows the cursor without the mouse handlers repainting.
			revalidate();

		}

		// set the cursor
		public void setTransparentCursor() {
			// get the toolkit
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			// calculate transparent cursor image, size 32x32
			BufferedImage bufferedImage = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			// A 32 by 32 image with alpha 0 everywhere gives an invisible cursor; the hot spot at
			// (0, 0) puts the click position at the image's top-left.
			WritableRaster raster = bufferedImage.getRaster();
			int[] transparent = {0,0,0,0};
			for (int i = 0; i < 32; i++) {
				for (int j = 0; j < 32; j++) {
					raster.setPixel(i,j,transparent);
				}
			}
			// set cursor hot spot; upper left corner is line 0, column 0
			Point hotSpot = new Point();
			hotSpot.x = 0;
			hotSpot.y = 0;
			// create the transparent cursor
			transparentCursor = toolkit.createCustomCursor(bufferedImage,hotSpot,"Circel");
		}
    }

	// AdjustImage Right Label Panel

	public class AdjustImage_RightSidePanel extends JPanel implements ActionListener {

		/**
		 * Controls for the adjust image card; size and mode changes are written into
		 * adjustImage_middlePanel's fields.
		 */
		JButton helpButton;
		JButton revertToOriginalButton;
		JButton updateImageButton;
		JButton increaseButton;  // increase drawing pen size
		JButton decreaseButton;  // decrease drawing pen size
		JButton addTissueButton;  // add tissue pixels
		JButton removeTissueButton;  // remove tissue pixels

		JLabel colorTresholdLabel = new JLabel("Color treshold");
		JTextField colorTresholdTextField = new JTextField(""+myProjectData.colorTresholdGeneral,8);
		JLabel colorWarningLabel = new JLabel("");
		JLabel intensityTresholdLabel = new JLabel("Intensity treshold");
		JTextField intensityTresholdTextField = new JTextField(""+myProjectData.intensityTresholdGeneral,8);
		JLabel intensityWarningLabel = new JLabel("");

		// draw pen colors
		int size = 10;
		/**
		 * Same white as the default addBackgroundColor, so the ring matches the marks the brush
		 * paints in Remove mode.
		 */
		int[] white = {255,255,255};
		/**
		 * Same magenta as the default addTissueColor, so the ring matches the marks painted in Add
		 * mode.
		 */
		int[] tissueColor = {255,0,255};

		// use these to indicate colors
		JLabel redValue = new JLabel("Red: ---");
		JLabel greenValue = new JLabel("Green: ---");
		JLabel blueValue = new JLabel("Blue: ---");
		JLabel colorValueLabel = new JLabel("Color: ");
		JLabel intensityValueLabel = new JLabel("Intensity: ");
		JLabel resultLabel = new JLabel("Pixel is: ");
		JLabel testLabel = new JLabel("");

		// Constructor for the right panel
		public AdjustImage_RightSidePanel() {

			// create buttons
			helpButton = new JButton("Help");
			helpButton.addActionListener(this);
			revertToOriginalButton = new JButton("Revert To Original");
			revertToOriginalButton.addActionListener(this);
			updateImageButton = new JButton("Update Image");
			updateImageButton.addActionListener(this);
			decreaseButton = new JButton("- Draw Size");
			decreaseButton.addActionListener(this);
			increaseButton = new JButton("+ Draw Size");
			increaseButton.addActionListener(this);
			addTissueButton = new JButton("Add tissue");
			addTissueButton.addActionListener(this);
			removeTissueButton = new JButton("Remove tissue");
			removeTissueButton.addActionListener(this);
			colorTresholdTextField.addActionListener(this);
			intensityTresholdTextField.addActionListener(this);

			// add buttons etc. to the panel
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			// insets:  top,left,bottom,right
			c.insets = new Insets(10, 5, 20, 5);
			c.anchor = GridBagConstraints.PAGE_START;
			add(helpButton, c);

			c.insets = new Insets(5, 5, 5, 5);
			c.gridy++;
			add(revertToOriginalButton,c);
			c.gridy++;
			add(updateImageButton,c);
			// spacing
			c.insets = new Insets(20, 5, 5, 5);
			c.gridy++;
			add(decreaseButton,c);
			c.insets = new Insets(5, 5, 5, 5);
			c.gridy++;
			add(increaseButton,c);
			c.gridy++;
			add(addTissueButton,c);
			c.gridy++;
			add(removeTissueButton,c);
			c.gridy++;
			c.insets = new Insets(25, 5, 5, 5);
			add(colorTresholdLabel,c);
			c.gridy++;
			c.insets = new Insets(5, 5, 5, 5);   // gap around text field
			add(colorTresholdTextField,c);
			c.gridy++;
			add(colorWarningLabel,c);
			c.gridy++;
			add(intensityTresholdLabel,c);
			c.insets = new Insets(5, 5, 25, 5);   // gap around text field
			c.gridy++;
			add(intensityTresholdTextField,c);
			c.gridy++;
			c.insets = new Insets(5, 5, 5, 5);
			add(intensityWarningLabel,c);
			c.gridy++;
			// top, left, bottom, right
			c.insets = new Insets(0, 5, 15, 5);
			add(redValue,c);
			c.gridy++;
			add(greenValue,c);
			c.gridy++;
			add(blueValue,c);
			c.gridy++;
			c.insets = new Insets(25, 5, 5, 5);
			add(colorValueLabel,c);
			c.gridy++;
			c.insets = new Insets(5, 5, 5, 5);
			add(intensityValueLabel,c);
			c.gridy++;
			c.weighty=1;
			add(resultLabel,c);

		}

		public void actionPerformed(ActionEvent e) {

			if (e.getSource()==helpButton) {
				String helpText = myMethods.getHelpTextAdjustImage();
				helpDialog.newText(helpText);
			}

			// Clears every mark over the project image size and rebuilds all three images; the
			// change is saved when the node is left.
			if (e.getSource()==revertToOriginalButton) {
				for (int i=0; i<myProjectData.imageWidth; i++) {
					for (int j=0; j<myProjectData.imageHeight; j++) {
						currentSectionData.markedAsBackground[i][j] = false;
						currentSectionData.markedAsTissue[i][j] = false;
					}
				}
				adjustImage_middlePanel.generateOriginalImage();
				adjustImage_middlePanel.generateAdjustedImage();
				adjustImage_middlePanel.generateResultImage();
				adjustImage_middlePanel.repaint();
			}

			if (e.getSource()==updateImageButton) {
				adjustImage_middlePanel.generateAdjustedImage();
				adjustImage_middlePanel.generateResultImage();
				adjustImage_middlePanel.repaint();
			}

			// Steps shrink with the brush: below 5 by 1, below 12 by 3, otherwise by 6, with a
			// floor of 1. From 10: 7, 4, 3, 2, 1.
			if (e.getSource()==decreaseButton) {
				size = adjustImage_middlePanel.size;
				if (size < 5) {
					size--;
				} else if (size < 12) {
					size = size - 3;
				} else {
					size = size - 6;
				}
				if (size < 1) {size = 1;}
				adjustImage_middlePanel.size = size;
			}

			// Same steps upwards with no upper limit: from 1 the sizes are 2, 3, 4, 5, 8, 11, 14,
			// 20.
			if (e.getSource()==increaseButton) {
				size = adjustImage_middlePanel.size;
				if (size < 5) {
					size++;
				} else if (size < 12) {
					size = size + 3;
				} else {
					size = size + 6;
				}
				adjustImage_middlePanel.size = size;
			}

			if (e.getSource()==addTissueButton) {
				adjustImage_middlePanel.drawColor = tissueColor;
				adjustImage_middlePanel.addBackground = false;
			}

			if (e.getSource()==removeTissueButton) {
				adjustImage_middlePanel.drawColor = white;
				adjustImage_middlePanel.addBackground = true;
			}

			// Unlike the tissue detection card, these thresholds go into currentSectionData only,
			// so they apply to this section and are saved when the node is left. An out-of-range
			// or non-numeric entry keeps the previous value, and the detected image is rebuilt
			// either way.
			if (e.getSource()==colorTresholdTextField) {
				upperScrollPane.requestFocus();
				double tempDouble = 0;
				try {
					tempDouble = Double.parseDouble(colorTresholdTextField.getText());
					if (tempDouble>=0 && tempDouble<=100) {
						currentSectionData.colorTreshold = tempDouble;
						colorWarningLabel.setText("");
					} else {
						colorWarningLabel.setForeground(Color.red);
						colorWarningLabel.setText("Use range 0-100");
					}
				} catch (Exception error) {
					colorWarningLabel.setForeground(Color.red);
					colorWarningLabel.setText("Not a number");
				}
				adjustImage_middlePanel.generateResultImage();
				adjustImage_middlePanel.repaint();
			}

			if (e.getSource()==intensityTresholdTextField) {
				upperScrollPane.requestFocus();
				double tempDouble = 0;
				try {
					tempDouble = Double.parseDouble(intensityTresholdTextField.getText());
					if (tempDouble>=0 && tempDouble<=765) {
						currentSectionData.intensityTreshold = tempDouble;
						intensityWarningLabel.setText("");
					} else {
						intensityWarningLabel.setForeground(Color.red);
						intensityWarningLabel.setText("Use range 0-765");
					}
				} catch (Exception error) {
					intensityWarningLabel.setForeground(Color.red);
					intensityWarningLabel.setText("Not a number");
				}
				adjustImage_middlePanel.generateResultImage();
				adjustImage_middlePanel.repaint();
			}

		}

		// updates the text fields when a new section is loaded
		public void updateTextFields() {
			// Shows the thresholds of the section just loaded, not the project-wide ones.
			colorTresholdTextField.setText(""+currentSectionData.colorTreshold);
			intensityTresholdTextField.setText(""+currentSectionData.intensityTreshold);
		}

		// END class AdjustImage_RightSidePanel
	}
		/**
		 * Left/right division card: the user draws a line, and in each row the pixels before it
		 * count as left.
		 */
		private class LR_DivideMiddlePanel extends JPanel implements MouseListener, MouseMotionListener {
			//Integers used for whichever image the user is working on
			int subject=0, section=0; //index numbers		
			//Images to be displayed for this section	
			BufferedImage LR_LinesImage = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);
			/**
			 * LR_LinesImage is the top image with marks and the line; LR_ResultsImage is the
			 * bottom one coloured by side.
			 */
			BufferedImage LR_ResultsImage = new BufferedImage(2000,2000,BufferedImage.TYPE_INT_RGB);

			public LR_DivideMiddlePanel() {
				//To get mouse input
				addMouseListener(this);	
				addMouseMotionListener(this);
			}			

			//mouseClicked needed 
			public void mouseClicked(MouseEvent event) {
				// Left click adds a line point; right click recomputes the coloured areas.
				if (event.getButton() == MouseEvent.BUTTON1) { //draw a point
					newDrawPoint(event.getPoint());
				} //end if left button was pressed.
				if (event.getButton() == MouseEvent.BUTTON3) { //update image
					lr_divideMiddlePanel.generateLR_LinesImage();
					lr_divideMiddlePanel.generateLR_AreasImage();
					lr_divideMiddlePanel.repaint();
				} //end if right button was pressed
			} //end mouseClicked

			/**
			 * Dragging adds points continuously, so each segment joins consecutive mouse
			 * positions.
			 */
			public void mouseDragged(MouseEvent event) {
				newDrawPoint(event.getPoint());
			}//end mouseDragged

			public void mouseMoved(MouseEvent event) { }
			public void mousePressed(MouseEvent event) { }
			public void mouseReleased(MouseEvent event) { }
			public void mouseEntered(MouseEvent event) { }
			public void mouseExited(MouseEvent event) { }

			public void whenClickedInTree(int currentSubject, int currentSection) {
				myMethods.setWaitCursor();
				subject = currentSubject;
				section = currentSection;
				currentSectionData = myMethods.readSectionData(subject,section);			
				generateLR_LinesImage();
				generateLR_AreasImage();

				
				//Add panels to the Scroll Panes
				rightScrollPane.getViewport().add(lr_DivideRightSidePanel);
				middleScrollPane.getViewport().add(lr_divideMiddlePanel);				
				lr_divideMiddlePanel.setPreferredSize(new Dimension(LR_LinesImage.getWidth(),2*LR_LinesImage.getHeight()+100));

				myMethods.setCustomCursor();

			} //end of whenClickedInTree()

			public void whenLeftInTree() {
				myMethods.setWaitCursor();

				// generateLR_AreasImage writes the four side counts into ProjectData before the
				// section is saved and its row and subject volumes are recomputed; the totals stay
				// as analyzeSection last set them.
				generateLR_AreasImage();
				//save changes;
				myMethods.saveSectionData(subject,section,currentSectionData);
				myMethods.updateSectionResultsObject(subject,section);
				myMethods.analyzeSubject(subject);

				myMethods.setCustomCursor();
			} //end of whenLeftInTree()

			public void newDrawPoint(Point newPoint) {
				//Convert coordinates of new point
				newPoint.x = 100*newPoint.x/myProjectData.zoomFactor;
				newPoint.y = 100*newPoint.y/myProjectData.zoomFactor;
				// lrCurrentPoint and lrHaveStartPoint are stored in SectionData, so after a pause,
				// or after leaving and returning, the next click joins the last point with a
				// straight segment; Clear Lines resets this.
				if (newPoint.x < LR_LinesImage.getWidth() && newPoint.y < LR_LinesImage.getHeight()
						&& newPoint.x > -1 && newPoint.y > -1 && currentSectionData.lrHaveStartPoint) {//must have a previous point
					//Change previous point to current point; Create new current point.
					currentSectionData.lrPreviousPoint = currentSectionData.lrCurrentPoint;
					currentSectionData.lrCurrentPoint = newPoint;
					//draw line between new current point and previous point
					currentSectionData.lrDividePixels = myMethods.drawLineBoolean(currentSectionData.lrDividePixels,currentSectionData.lrPreviousPoint,
							currentSectionData.lrCurrentPoint);
					//Create new boolean array with line pixels thicker if desired.
					boolean[][] linePixels = myMethods.widenLine(currentSectionData.lrDividePixels,myProjectData.lineWidth);
					// The whole widened line is painted over the image again each time; nothing is
					// erased until the image is regenerated.
					myMethods.changePixelsInImage(LR_LinesImage, linePixels, myProjectData.lineColor);
					//To make these repaint
					repaint();
					revalidate();
				} //end if all inside & existing currentPoint
				else if (newPoint.x < LR_LinesImage.getWidth() && newPoint.y < LR_LinesImage.getHeight()
						&& newPoint.x > -1 && newPoint.y > -1) {//inside, but no current point
					//Change previous point to current point first point.
					currentSectionData.lrPreviousPoint = newPoint;
					currentSectionData.lrCurrentPoint = newPoint;
					currentSectionData.lrHaveStartPoint = true;
				}
			}//end newDrawPoint
			
			public void clearLines() {
				// Clearing the start point too makes the next click begin a new line instead of
				// joining the old last point.
				currentSectionData.lrHaveStartPoint = false;
				for (int i=0; i < LR_LinesImage.getWidth(); i++) {
					for (int j=0; j < LR_LinesImage.getHeight(); j++) {
						currentSectionData.lrDividePixels[i][j] = false;						
					}
				}
				lr_divideMiddlePanel.generateLR_LinesImage();	
				lr_divideMiddlePanel.generateLR_AreasImage();	
				repaint();
			}

			public void generateLR_LinesImage() {
				//Need to create a new BufferedImage to use
				try {
					//Read the original image for this section
					File originalImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
					// If the read fails, this is reported and the previous LR_LinesImage is left as it is.
					LR_LinesImage = ImageIO.read(originalImageFile);
				} catch (IOException error) {	
					errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, section, error));
					return;
				}
				//Add the user's background and tissue markings
				myMethods.changePixelsInImage(LR_LinesImage,currentSectionData.markedAsBackground,
						myProjectData.addBackgroundColor);
				myMethods.changePixelsInImage(LR_LinesImage,currentSectionData.markedAsTissue,
						myProjectData.addTissueColor);
    			//Create new boolean array with line pixels thicker if desired.
				boolean[][] linePixels = myMethods.widenLine(currentSectionData.lrDividePixels,myProjectData.lineWidth);
				myMethods.changePixelsInImage(LR_LinesImage, linePixels, myProjectData.lineColor);
			}

			/**
			 * Runs the detection pipeline on a fresh copy, colours left tissue red, right tissue
			 * yellow, left ventricles blue and right ventricles green, and stores the four side
			 * counts for this section.
			 */
			public void generateLR_AreasImage() {
				//Need to create a new BufferedImage to use
				try {
					//Read the original image for this section
					File originalImageFile = new File(myMethods.getOriginalImageFileName(subject,section));
					LR_ResultsImage = ImageIO.read(originalImageFile);
				} catch (IOException error) {	
					// The previous image holds this panel's colours, so it is not analysed again.
					errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, section, error));
					return;
				}
					
				//Get the tissue pixels (original NOT changed with user input)
				boolean[][] tissuePixels = myMethods.getTissuePixels(LR_ResultsImage);
				//Get the largest object, presumed to be brain
				boolean[][] tissuePixelsLargest = myMethods.newGetLargestTissueObject(tissuePixels);
				//find outline and start position for filling inside
				boolean[][] outline = myMethods.findOutline(tissuePixelsLargest,LR_ResultsImage.getWidth(),LR_ResultsImage.getHeight());
				Point startPosition = myMethods.findStartPositionFromOutline(outline);	
				//Now fill inside; this is tissue (includes ventricles)
				boolean[][] fullTissuePixels = myMethods.newFillInside(outline,startPosition);
				//find only those that are ventricle pixels
				boolean[][] ventriclePixels = myMethods.getVentriclePixels(tissuePixels,fullTissuePixels);
				
				//Get the boolean array that is left; this is from drawing the lines
				boolean[][] isLeft = myMethods.isLeftFromArray(currentSectionData.lrDividePixels);

				//Now paint regular image with user input
				myMethods.changePixelsInImage(LR_ResultsImage,currentSectionData.markedAsBackground,
						myProjectData.addBackgroundColor);
				myMethods.changePixelsInImage(LR_ResultsImage,currentSectionData.markedAsTissue,
						myProjectData.addTissueColor);
				//This makes it possible to actually change pixels in image
				WritableRaster raster = LR_ResultsImage.getRaster();
				// Example: a row the line crosses at x 400 counts x 0 to 399 as left and x 400
				// onward as right; a row the line does not cross counts as left throughout.
				int leftTissuePixels = 0, rightTissuePixels=0, leftVentriclePixels=0, rightVentriclePixels=0;
				int[] yellowArray = {255,255,0};
				int[] redArray = {255,0,0};
				int[] blueArray = {0,0,255};
				int[] greenArray = {0,255,0};
				//Now paint over the image with all of these tissue and ventricle pixels
				for (int i=0; i<LR_ResultsImage.getWidth(); i++) {
					for (int j=0; j<LR_ResultsImage.getHeight(); j++) {	
						if (tissuePixels[i][j] && isLeft[i][j]) {
							raster.setPixel(i,j,redArray);
							leftTissuePixels++;
						}
						if (tissuePixels[i][j] && ! isLeft[i][j]) {
							raster.setPixel(i,j,yellowArray);
							rightTissuePixels++;
						}
						if (ventriclePixels[i][j] && isLeft[i][j]) {
							raster.setPixel(i,j,blueArray);
							leftVentriclePixels++;
						}
						if (ventriclePixels[i][j] && ! isLeft[i][j]) {
							raster.setPixel(i,j,greenArray);
							rightVentriclePixels++;
						}
					} //end loop over j; number of rows
				} //end loop over i; number of columns
				
				//Now save the pixel counts into the project data
				myProjectData.numberOfTissuePixelsLeft[subject][section] = leftTissuePixels;
				myProjectData.numberOfTissuePixelsRight[subject][section] = rightTissuePixels;
				myProjectData.numberOfVentriclePixelsLeft[subject][section] = leftVentriclePixels;
				myProjectData.numberOfVentriclePixelsRight[subject][section] = rightVentriclePixels;
			
			} //end generateLR_AreasImage()

			@Override
			public void paint(Graphics g) {
				super.paint(g);
				int drawWidth = 0, drawHeight = 0;
				//To get actual images
				drawWidth = LR_LinesImage.getWidth();
				drawHeight = LR_LinesImage.getHeight();
                //To get images at current zoom factor
				drawWidth = drawWidth*myProjectData.zoomFactor/100;
				drawHeight = drawHeight*myProjectData.zoomFactor/100;
				lr_divideMiddlePanel.setPreferredSize(new Dimension(drawWidth+300,2*drawHeight));
				g.drawString("Draw line here",drawWidth+10,15);
				g.drawImage(LR_LinesImage,0,0,drawWidth,drawHeight,this);
				g.drawString("Detected areas",drawWidth+10,drawHeight+15);
				g.drawImage(LR_ResultsImage,0,drawHeight,drawWidth,drawHeight,this);
				//To make these repaint
				revalidate();
			} //end paint()
		} //end of private class LR_DivideMiddlePanel()
		
	public class LR_DivideRightSidePanel extends JPanel implements ActionListener {
		JLabel info1Label = new JLabel("Left click or drag to draw outline");
		JLabel info1Label2 = new JLabel("Right click to update detected areas");
		JButton clearLinesButton = new JButton("Clear Lines");
		JButton updateSectionButton;
	
		//Constructor method
		public LR_DivideRightSidePanel() {
			clearLinesButton.addActionListener(this);
			//Initialize
			updateSectionButton = new JButton("Update Section");
			updateSectionButton.addActionListener(this);

			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();		
			//Add various Components to the panel
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.insets = new Insets(10,5,5,5);
			c.anchor = GridBagConstraints.PAGE_START;
			add(info1Label,c);
			c.gridy++;
			c.insets = new Insets(5,5,5,5);
			add(info1Label2,c);
			c.gridy++;
			c.insets = new Insets(20,5,5,5);
			add(clearLinesButton,c);
			c.insets = new Insets(5,5,5,5);
			c.gridy++; c.weighty = 1.0;
			add(updateSectionButton,c);

		} //end of Constructor method

		//actionPerformed required by ActionListener
		public void actionPerformed(ActionEvent e) {
			if (e.getSource()==clearLinesButton) {
				lr_divideMiddlePanel.clearLines();
			}
			if (e.getSource()==updateSectionButton) {
				lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();
				lr_divideMiddlePanel.repaint();
			}
		} //end actionPerformed required by ActionListener

	} //end of class LR_DivideRightSidePanel()
    /**
     * User defined area card: draw a closed outline on the lower image, then right-click inside it
     * to fill and count the area.
     */
    public class UDA_MiddlePanel extends JPanel implements MouseListener, MouseMotionListener {
        int subject = 0;
        int section = 0;
        int UDAnumber = 0;
        BufferedImage originalImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
        BufferedImage udaPanelImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);

        public UDA_MiddlePanel() {
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            if (event.getButton() == MouseEvent.BUTTON1) {
                newDrawPoint(event.getPoint());
            }
            // The origin is taken in the lower image: at zoom 50 with a 1000 by 800 image drawn
            // 400 high, a right click at (300, 600) becomes (600, 400).
            if (event.getButton() == MouseEvent.BUTTON3) {
                int imageWidth = originalImage.getWidth();
                int imageHeight = originalImage.getHeight();
                int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
                int drawHeight = imageHeight * myProjectData.zoomFactor / 100;
                Point currentPoint = event.getPoint();
                currentPoint.y = currentPoint.y - drawHeight;
                currentPoint.x = 100 * currentPoint.x / myProjectData.zoomFactor;
                currentPoint.y = 100 * currentPoint.y / myProjectData.zoomFactor;
                if ((currentPoint.x < udaPanelImage.getWidth())
                        && (currentPoint.y < udaPanelImage.getHeight())
                        && (currentPoint.x > -1)
                        && (currentPoint.y > -1)) {
                    currentSectionData.udaOrigin[UDAnumber] = currentPoint;
                    currentSectionData.haveUdaOrigin[UDAnumber] = true;
                    generateUdaPanelImage();
                }
            }
        }
        // Define a drag method

        @Override
        public void mouseDragged(MouseEvent event) {
            newDrawPoint(event.getPoint());
        }

        @Override
        public void mouseMoved(MouseEvent event) {
        }
        // Make the rest of the methods empty
        @Override
        public void mousePressed(MouseEvent event) {
        }

        @Override
        public void mouseEntered(MouseEvent event) {
        }

        @Override
        public void mouseExited(MouseEvent event) {
        }

        @Override
        public void mouseReleased(MouseEvent event) {
        }
        // Other methods

        public void whenClickedInTree(int currentSubject, int currentSection, int currentUDAnumber) {
            myMethods.setWaitCursor();
            subject = currentSubject;
            section = currentSection;
            UDAnumber = currentUDAnumber;
            currentSectionData = myMethods.readSectionData(subject, section);
            // Generate the image shown in this panel
            generateUdaPanelImage();
            // Add everything to the scroll panes
            uda_middlePanel.setPreferredSize(new Dimension(udaPanelImage.getWidth(), udaPanelImage.getHeight()));
            middleScrollPane.getViewport().add(uda_middlePanel);
            repaint();
            rightScrollPane.getViewport().add(uda_rightSidePanel);
            myMethods.setCustomCursor();
        }

        /**
         * Saved first because analyzeSubject reads each section's area counts from the section
         * files; the section's row is refreshed afterwards.
         */
        public void whenLeftInTree() {
            myMethods.setWaitCursor();
            myMethods.saveSectionData(subject, section, currentSectionData);
            myMethods.analyzeSubject(subject);
            myMethods.updateSectionResultsObject(subject, section);
            myMethods.setCustomCursor();
        }

        /**
         * As with the left/right line, the last point is kept per area in SectionData, so separate
         * strokes join into one polyline until Clear Lines.
         */
        public void newDrawPoint(Point newPoint) {
            int imageWidth = originalImage.getWidth();
            int imageHeight = originalImage.getHeight();
            int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
            int drawHeight = imageHeight * myProjectData.zoomFactor / 100;
            newPoint.y = newPoint.y - drawHeight;
            newPoint.x = 100 * newPoint.x / myProjectData.zoomFactor;
            newPoint.y = 100 * newPoint.y / myProjectData.zoomFactor;
            // Check if cursor is inside the drawing image
            if ((newPoint.x < udaPanelImage.getWidth())
                    && (newPoint.y < udaPanelImage.getHeight())
                    && (newPoint.x > -1)
                    && (newPoint.y > -1)
                    && currentSectionData.UDAhaveStartPoint[UDAnumber]) {
                // Draw
                currentSectionData.UDApreviousPoint[UDAnumber] = currentSectionData.UDAcurrentPoint[UDAnumber];
                currentSectionData.UDAcurrentPoint[UDAnumber] = newPoint;
                // Save the point in a boolean array of pixels
                currentSectionData.UDAlinePixels[UDAnumber] = myMethods.drawLineBoolean(currentSectionData.UDAlinePixels[UDAnumber], currentSectionData.UDApreviousPoint[UDAnumber], currentSectionData.UDAcurrentPoint[UDAnumber]);
                // Draw the line on the image on the screen
                boolean[][] outlinePixels = myMethods.widenLine(currentSectionData.UDAlinePixels[UDAnumber], myProjectData.lineWidth);
                myMethods.changePixelsInImage(udaPanelImage, outlinePixels, myProjectData.lineColor);
                // Repaint
                repaint();
                // No start point yet: this point starts the line
            } else if ((newPoint.x < udaPanelImage.getWidth())
                    && (newPoint.y < udaPanelImage.getHeight())
                    && (newPoint.x > -1)
                    && (newPoint.y > -1)) {
                currentSectionData.UDApreviousPoint[UDAnumber] = newPoint;
                currentSectionData.UDAcurrentPoint[UDAnumber] = newPoint;
                currentSectionData.UDAhaveStartPoint[UDAnumber] = true;
            }
        }

        public void clearLines() {
            for (int i = 0; i < udaPanelImage.getWidth(); i++) {
                for (int j = 0; j < udaPanelImage.getHeight(); j++) {
                    currentSectionData.UDAlinePixels[UDAnumber][i][j] = false;
                }
            }
            currentSectionData.UDAhaveStartPoint[UDAnumber] = false;
            currentSectionData.haveUdaOrigin[UDAnumber] = false;
            generateUdaPanelImage();
            // Set after the image is rebuilt because, with no origin, generateUdaPanelImage does
            // not recount.
            currentSectionData.numberOfUdaPixels[UDAnumber] = 0;
        }

        /**
         * Fills from the right-click origin inside the drawn outline, keeps the tissue or
         * background pixels chosen in step 5, paints them green and stores their count. An outline
         * that is not closed lets the fill spread over the whole connected region.
         */
        public void generateUdaPanelImage() {
            // Read the image
            try {
                File originalImageFile = new File(myMethods.getOriginalImageFileName(subject, section));
                originalImage = ImageIO.read(originalImageFile);
                // Reading the file twice gives two separate images, so the fill and outline drawn
                // on udaPanelImage never reach originalImage. An IOException is reported, and no
                // count is taken from an image that was not replaced.
                udaPanelImage = ImageIO.read(originalImageFile);
            } catch (IOException error) {
                errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, section, error));
                return;
            }
            // Mark the manually marked areas in the original image
            myMethods.changePixelsInImage(originalImage, currentSectionData.markedAsBackground, myProjectData.addBackgroundColor);
            myMethods.changePixelsInImage(originalImage, currentSectionData.markedAsTissue, myProjectData.addTissueColor);
            // Generate a boolean 2D-array for the areas that is marked as tissue in the original image
            boolean[][] tissuePixels = myMethods.getTissuePixels(udaPanelImage);

            // Mark the manually marked areas in the drawing image
            myMethods.changePixelsInImage(udaPanelImage, currentSectionData.markedAsBackground, myProjectData.addBackgroundColor);
            myMethods.changePixelsInImage(udaPanelImage, currentSectionData.markedAsTissue, myProjectData.addTissueColor);

            if (currentSectionData.haveUdaOrigin[UDAnumber]) {
                // The point where the mouse was right clicked inside the area
                Point startPosition = currentSectionData.udaOrigin[UDAnumber];
                // Generate a boolean 2D-array for the area that should be counted
                boolean[][] udaPixels = myMethods.newFillInside(currentSectionData.UDAlinePixels[UDAnumber], startPosition);
                // Remove tissue or background pixels that this area should not include
                boolean includeTissue = myProjectData.includeTissue[UDAnumber];
                boolean includeBackground = myProjectData.includeBackground[UDAnumber];
                for (int i = 0; i < udaPanelImage.getWidth(); i++) {
                    for (int j = 0; j < udaPanelImage.getHeight(); j++) {
                        if (tissuePixels[i][j] && !includeTissue) {
                            udaPixels[i][j] = false;
                        }
                        if (!tissuePixels[i][j] && !includeBackground) {
                            udaPixels[i][j] = false;
                        }
                    }
                }
                // paint the rest of the area green
                int[] green = {0, 255, 0};
                myMethods.changePixelsInImage(udaPanelImage, udaPixels, green);
                // Count the number of green pixels
                int numberOfUdaPixels = myMethods.countPixels(udaPixels);
                // save this number in the list of pixels in each area
                currentSectionData.numberOfUdaPixels[UDAnumber] = numberOfUdaPixels;
            }
            boolean[][] outlinePixels = myMethods.widenLine(currentSectionData.UDAlinePixels[UDAnumber], myProjectData.lineWidth);
            myMethods.changePixelsInImage(udaPanelImage, outlinePixels, myProjectData.lineColor);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            int imageWidth = udaPanelImage.getWidth();
            int imageHeight = udaPanelImage.getHeight();
            int drawWidth = imageWidth * myProjectData.zoomFactor / 100;
            int drawHeight = imageHeight * myProjectData.zoomFactor / 100;
            // size of the panel
            uda_middlePanel.setPreferredSize(new Dimension(drawWidth + 300, 2 * drawHeight));
            // label and image on top
            g.drawString("Original image", drawWidth + 10, 15);
            g.drawImage(originalImage, 0, 0, drawWidth, drawHeight, this);
            // label and image below
            g.drawString("Draw here", drawWidth + 10, drawHeight + 15);
            g.drawImage(udaPanelImage, 0, drawHeight, drawWidth, drawHeight, this);

            // Same continuous repaint as the adjust image card, so the drawing image stays
            // current.
            repaint();
            revalidate();
        }
    }   //End off class UDA_MiddlePanel

    /**
     * Help and Clear Lines for the user defined area card.
     */
    public class UDA_RightSidePanel extends JPanel implements ActionListener {
        JButton helpButton;
        JLabel info1Label = new JLabel("Left click to draw outline");
        JLabel info2Label = new JLabel("Right click inside area");
        JLabel info3Label = new JLabel("when outline is complete");
        JButton clearLinesButton;

        public UDA_RightSidePanel() {
            helpButton = new JButton("Help");
            helpButton.addActionListener(this);

            clearLinesButton = new JButton("Clear Lines");
            clearLinesButton.addActionListener(this);

            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;        //first column (coloumn)
            c.gridy = 0;        //first row (row)
            c.gridwidth = 1;    //width of the item = the number of columns the item use
            c.insets = new Insets(10, 5, 20, 5);     //margins
            c.anchor = GridBagConstraints.PAGE_START;
            add(helpButton, c);

            c.gridy++;
            c.insets = new Insets(10, 5, 5, 5);     //margins
            add(info1Label, c);

            c.gridy++;
            c.insets = new Insets(20, 5, 5, 5);     //margins
            add(info2Label, c);

            c.gridy++;
            c.insets = new Insets(5, 5, 5, 5);     //margins
            add(info3Label, c);

            c.insets = new Insets(20, 5, 5, 5);     //margins
            c.gridy++;
            c.weighty = 1.0;
            add(clearLinesButton, c);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == helpButton) {
                String helpText = myMethods.getHelpTextUDA();
                helpDialog.newText(helpText);
            }
            if (e.getSource() == clearLinesButton) {
                uda_middlePanel.clearLines();
            }
        }
    }   //End off class UDA_RightSidePanel

    /**
     * Static, so serialization writes it without an enclosing frame. It is what ProjectData.ser
     * holds; per-section marks and lines live in the section files instead.
     */
    public static class ProjectData implements Serializable {
        String projectLocation;
        /**
         * Pixels per square millimetre. While it is 1, areas equal pixel counts.
         */
        double conversionFactor = 1;
        double conversionNumber = 1;
        boolean conversionIsUpdated = false;
        /**
         * Per subject, whether its levels are strictly monotone; allLevelsContinous is true only
         * when all of these are.
         */
        boolean[] continousLevels;
        boolean allLevelsContinous = true;
        int numberOfSubjects = 0;
        int totalNumberOfSections = 0;
        /**
         * Largest number of sections in any subject; the second dimension of every
         * [subject][level] array.
         */
        int numberOfLevels = 0;
        String[] subjectNameList;   //  List of names
        boolean[][] sectionExists;  //  True if image exists
        String[][] sectionName;     //  If a section exist, sectionName holds the name of the image file
        /**
         * Level of each section in the units typed in step 4; volumes are areas times level
         * differences in those units.
         */
        double[][] bregmaLevels;
        /**
         * End points of the measuring line on the conversion image, in image pixels.
         */
        Point firstConversionPoint = new Point(0, 0);
        Point secondConversionPoint = new Point(0, 0);
        int distancePixels = 0;
        double distanceMM = 0;
        int numberOfUDA;//  Number of User Defined Areas
        String[] UDAnames;
        boolean[] includeTissue;
        boolean[] includeBackground;
        /**
         * Pixel counts per [subject][level], written by analyzeSection and generateLR_AreasImage.
         */
        int[][] numberOfTissuePixels;
        int[][] numberOfTissuePixelsLeft;
        int[][] numberOfTissuePixelsRight;
        int[][] numberOfVentriclePixels;
        int[][] numberOfVentriclePixelsLeft;
        int[][] numberOfVentriclePixelsRight;
        /**
         * Per-subject volumes written by analyzeSubject.
         */
        double[] tissueVolume;
        double[] tissueVolumeLeft;
        double[] tissueVolumeRight;
        double[] ventricleVolume;
        double[] ventricleVolumeLeft;
        double[] ventricleVolumeRight;
        double[][] udaVolume;
        /**
         * Display zoom in percent; every card scales images by it.
         */
        int zoomFactor = 100;
        int lineWidth = 2;
        int[] lineColor = {0, 0, 0};
        /**
         * Project-wide thresholds: colour in percent, 0 to 100, and intensity as R + G + B, 0 to
         * 765.
         */
        double colorTresholdGeneral = 70;
        double intensityTresholdGeneral = 50;

        /**
         * One row per section in positionInProject order with 15 + 2 * numberOfUDA columns; the
         * rounded copy is what the table shows.
         */
        Object[][] sectionResultsObject;
        Object[][] roundedSectionResultsObject;
        int imageWidth = 1;
        int imageHeight = 1;
        /**
         * Colours used to show hand marks in images; detection reads the marks themselves, not
         * these colours.
         */
        int[] addTissueColor = {255, 0, 255};
        int[] addBackgroundColor = {255, 255, 255};

        /**
         * Sizes every array from the counts given; the placeholder in the frame passes 1 for each.
         */
        ProjectData(int newNumberOfSubject, int newNumberOfLevels, int newNumberOfUda, int newTotalNumberOfSections) {
            numberOfSubjects = newNumberOfSubject;
            numberOfLevels = newNumberOfLevels;
            numberOfUDA = newNumberOfUda;
            totalNumberOfSections = newTotalNumberOfSections;

            subjectNameList = new String[newNumberOfSubject];

            continousLevels = new boolean[newNumberOfSubject];

            sectionExists = new boolean[newNumberOfSubject][newNumberOfLevels];  //  True if image exists
            for (int i = 0; i < newNumberOfSubject; i++) {
                continousLevels[i] = true;
                for (int j = 0; j < newNumberOfLevels; j++) {
                    sectionExists[i][j] = false;
                }
            }
            sectionName = new String[newNumberOfSubject][newNumberOfLevels];     //  If a section exist, sectionName holds the name of the image file
            bregmaLevels = new double[newNumberOfSubject][newNumberOfLevels];
            UDAnames = new String[newNumberOfUda];
            includeTissue = new boolean[newNumberOfUda];
            includeBackground = new boolean[newNumberOfUda];

            numberOfTissuePixels = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfTissuePixelsLeft = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfTissuePixelsRight = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfVentriclePixels = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfVentriclePixelsLeft = new int[newNumberOfSubject][newNumberOfLevels];
            numberOfVentriclePixelsRight = new int[newNumberOfSubject][newNumberOfLevels];

            tissueVolume = new double[newNumberOfSubject];
            tissueVolumeLeft = new double[newNumberOfSubject];
            tissueVolumeRight = new double[newNumberOfSubject];
            ventricleVolume = new double[newNumberOfSubject];
            ventricleVolumeLeft = new double[newNumberOfSubject];
            ventricleVolumeRight = new double[newNumberOfSubject];
            udaVolume = new double[newNumberOfSubject][newNumberOfUda];

            sectionResultsObject = new Object[totalNumberOfSections][15 + 2 * numberOfUDA];
            roundedSectionResultsObject = new Object[totalNumberOfSections][15 + 2 * numberOfUDA];
        }
    }//End off ProjectData

    /**
     * Static and serializable; one instance per section is stored in its s.k.SectionData file.
     */
    public static class SectionData implements Serializable {
        // Hard coded maximum UDA number
        int highestNumberOfUDA = 100;
        //General
        Point[] udaOrigin = new Point[highestNumberOfUDA];
        /**
         * Area origins, flags and pixel counts have 100 fixed slots regardless of the project's
         * area count, while the line masks are sized per project.
         */
        boolean[] haveUdaOrigin = new boolean[highestNumberOfUDA];
        int[] numberOfUdaPixels = new int[highestNumberOfUDA];
        /**
         * A new section starts at 75 and 50, not at the project's general values; those reach it
         * through Apply To All, and the adjust card changes them per section.
         */
        double colorTreshold = 75;
        double intensityTreshold = 50;
        //LR Division
        boolean[][] lrDividePixels;
        /**
         * Line-drawing state for the left/right divider; lrDividePixels is allocated at image size
         * by BuildProject.
         */
        Point lrCurrentPoint = new Point(0, 0);
        Point lrPreviousPoint = new Point(0, 0);
        boolean lrHaveStartPoint = false;
        //UDA Drawing
        boolean[][][] UDAlinePixels;
        /**
         * Per-area line-drawing state, allocated by BuildProject with one entry per area.
         */
        Point[] UDAcurrentPoint;
        Point[] UDApreviousPoint;
        boolean[] UDAhaveStartPoint;
        // if the sections is in the project as 1st, 2nd, 3rd...
        int positionInProject = 0;
        //Mark as back & front ground
        boolean[][] markedAsBackground;
        /**
         * Hand corrections: getTissuePixels forces marked pixels to background or tissue.
         */
        boolean[][] markedAsTissue;

        public SectionData(int imageWidht, int imageHeight) {
            for (int i = 0; i < haveUdaOrigin.length; i++) {
                haveUdaOrigin[i] = false;
            }
            markedAsBackground = new boolean[imageWidht][imageHeight];
            markedAsTissue = new boolean[imageWidht][imageHeight];
            // Make everything false!
            for (int i = 0; i < imageWidht; i++) {
                for (int j = 0; j < imageHeight; j++) {
                    markedAsBackground[i][j] = false;
                    markedAsTissue[i][j] = false;
                }
            }
        }
    }

    /**
     * This is an inner class, so its methods read and replace the frame's fields directly.
     * analyzeSection, pixelsInUDA and updateSectionResultsObject all share and overwrite
     * currentSectionData.
     * <p>
     * These methods are used to communicate with the main
     * segmentation methods that are then used to process the data.
     * <p>
     * As a non-static inner class, its methods use the enclosing frame's myProjectData, treePanel and
     * createProjectDialog1, so each instance belongs to one frame.
     */
    public class MyMethods {
        /**
         * Restores the default cursor on the four areas that setWaitCursor changed.
         */
        public void setCustomCursor() {
            buttonPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            leftScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            middleScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            rightScrollPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        public void setWaitCursor() {
            buttonPanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            leftScrollPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            middleScrollPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            rightScrollPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }

        /**
         * Lists the six numeric fields of the frame; the wizard dialogs are separate windows where
         * the frame's key bindings do not fire.
         */
        public boolean textFieldIsFocusOwner() {
            boolean textFieldIsFocusOwner = false;

            // Check if the text fields listed below have the focus. If one of them has the focus,
            // this will be recognized when component.isFocusOwner is true, and the variable
            // textFieldIsFocusOwner will be set to true. Otherwise that variable will stay false.
            if (tissueDetection_rightSidePanel.colorTresholdTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (tissueDetection_rightSidePanel.intensityTresholdTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (conversion_rightSidePanel.distancemmTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (section_rightSidePanel.bregmaLevelTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (adjustImage_rightSidePanel.colorTresholdTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }
            if (adjustImage_rightSidePanel.intensityTresholdTextField.isFocusOwner()) {
                textFieldIsFocusOwner = true;
            }

            return textFieldIsFocusOwner;
        }

        /**
         * Counts the section's tissue and ventricle pixels, overall and per side, and its area
         * pixels. Thresholds, marks and the divide line come from currentSectionData, so the
         * caller has to load this section first; the method then re-reads the file, replacing
         * currentSectionData, so edits have to be saved before calling.
         */
        public void analyzeSection(int subject, int section) {

            // Build the name of the image file and read the image from the file "fileName".
            String fileName = myMethods.getOriginalImageFileName(subject, section);
            File file = new File(fileName);
            BufferedImage adjustedImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
            // A missing or unreadable image is reported, and the stored counts are left as they are.
            // As in fileIsValidImage, getRaster throws when read returned null.
            try {
                adjustedImage = ImageIO.read(file);
                adjustedImage.getRaster();
            } catch (Exception error) {
                errorDialog.newText(myMethods.getErrorTextImageNotRead(subject, section, error));
                return;
            }
            boolean[][] tissuePixels = myMethods.getTissuePixels(adjustedImage);
            int numberOfTissuePixels = myMethods.countPixels(tissuePixels);
            boolean[][] largestObjectPixels = myMethods.newGetLargestTissueObject(tissuePixels);
            boolean[][] outlinePixels = myMethods.findOutline(largestObjectPixels, adjustedImage.getWidth(), adjustedImage.getHeight());
            Point startPosition = myMethods.findStartPositionFromOutline(outlinePixels);
            boolean[][] insidePixels = myMethods.newFillInside(outlinePixels, startPosition);
            boolean[][] ventriclePixels = myMethods.getVentriclePixels(tissuePixels, insidePixels);
            boolean[][] isLeft = myMethods.isLeftFromArray(currentSectionData.lrDividePixels);
            // The count above is redone in the loop below, which also splits it by side.
            numberOfTissuePixels = 0;
            int numberOfTissuePixelsLeft = 0;
            int numberOfTissuePixelsRight = 0;
            int numberOfVentriclePixels = 0;
            int numberOfVentriclePixelsLeft = 0;
            int numberOfVentriclePixelsRight = 0;
            for (int i = 0; i < adjustedImage.getWidth(); i++) {
                for (int j = 0; j < adjustedImage.getHeight(); j++) {
                    if (tissuePixels[i][j]) {
                        numberOfTissuePixels++;
                    }
                    if (tissuePixels[i][j] && isLeft[i][j]) {
                        numberOfTissuePixelsLeft++;
                    }
                    if (tissuePixels[i][j] && !isLeft[i][j]) {
                        numberOfTissuePixelsRight++;
                    }
                    if (ventriclePixels[i][j]) {
                        numberOfVentriclePixels++;
                    }
                    if (ventriclePixels[i][j] && isLeft[i][j]) {
                        numberOfVentriclePixelsLeft++;
                    }
                    if (ventriclePixels[i][j] && !isLeft[i][j]) {
                        numberOfVentriclePixelsRight++;
                    }
                }
            }

            // Write the variables to the appropriate fields of myProjectData.
            myProjectData.numberOfTissuePixels[subject][section] = numberOfTissuePixels;
            myProjectData.numberOfTissuePixelsLeft[subject][section] = numberOfTissuePixelsLeft;
            myProjectData.numberOfTissuePixelsRight[subject][section] = numberOfTissuePixelsRight;
            myProjectData.numberOfVentriclePixels[subject][section] = numberOfVentriclePixels;
            myProjectData.numberOfVentriclePixelsLeft[subject][section] = numberOfVentriclePixelsLeft;
            myProjectData.numberOfVentriclePixelsRight[subject][section] = numberOfVentriclePixelsRight;

            // read the currently stored section data, complete it with the results of this analysis and save it again
            currentSectionData = myMethods.readSectionData(subject, section);

            // analyze the actual composition of user defined areas
            int[] numberOfUDApixels = new int[myProjectData.numberOfUDA];
            for (int UDAcounter = 0; UDAcounter < myProjectData.numberOfUDA; UDAcounter++) {
                // pixelsInUDA works on the freshly re-read currentSectionData and reuses this
                // tissue mask.
                numberOfUDApixels[UDAcounter] = myMethods.pixelsInUDA(subject, section, UDAcounter, tissuePixels);
                currentSectionData.numberOfUdaPixels[UDAcounter] = numberOfUDApixels[UDAcounter];
            }

            // save the data again
            myMethods.saveSectionData(subject, section, currentSectionData);

        } // end of "analyzeSection"

        /**
         * Fills the area from its origin inside its outline and counts the pixels of the chosen
         * type; an area without an origin counts 0.
         */
        public int pixelsInUDA(int subject, int section, int UDAnumber, boolean[][] tissue) {
            int numberOfPixels = 0;
            // check if this UDA exists. Do this using the entry in haveUdaOrigin
            if (currentSectionData.haveUdaOrigin[UDAnumber]) {
                // get the origin and linePixels of the currently handled UDA
                boolean[][] linePixels = currentSectionData.UDAlinePixels[UDAnumber];
                Point startPosition = currentSectionData.udaOrigin[UDAnumber];
                // now fill the inside of this area
                boolean[][] UDAPixels = myMethods.newFillInside(linePixels, startPosition);
                boolean includeTissue = myProjectData.includeTissue[UDAnumber];
                boolean includeBackground = myProjectData.includeBackground[UDAnumber];
                // remove tissue pixels and background pixels if they are not to be included
                for (int i = 0; i < tissue.length; i++) {
                    for (int j = 0; j < tissue[0].length; j++) {
                        if (tissue[i][j] && !includeTissue) {
                            UDAPixels[i][j] = false;
                        }
                        if (!tissue[i][j] && !includeBackground) {
                            UDAPixels[i][j] = false;
                        }
                    }
                }
                // now count the remaining pixels
                numberOfPixels = myMethods.countPixels(UDAPixels);
            }
            return numberOfPixels;
        } // end of method pixelsInUDA

        public void updateSectionResultsObject(int subject, int section) {
            // this method uses an object found in myProjectData to store the individual numbers.
            // It will fill up the row of this object that belongs to the section, using "subject" and
            // "section" as the key to search the other parts.
            // The row is given by counter, which is read from currentSectionData.positionInProject.

            int counter = 0;
            if (myProjectData.sectionExists[subject][section]) {
                currentSectionData = myMethods.readSectionData(subject, section);
                // positionInProject, set at build time, picks the row. Area columns are pixel
                // counts divided by conversionFactor: 12345 pixels at 2500 pixels per mm² give
                // 4.938, shown rounded as 4.94.
                counter = currentSectionData.positionInProject;

                // From here on, we can get everything we need from subject, section and counter.
                myProjectData.sectionResultsObject[counter][0] = myProjectData.subjectNameList[subject]; //subject name
                myProjectData.roundedSectionResultsObject[counter][0] = myProjectData.subjectNameList[subject]; //subject name
                myProjectData.sectionResultsObject[counter][1] = myProjectData.sectionName[subject][section]; //section name
                myProjectData.roundedSectionResultsObject[counter][1] = myProjectData.sectionName[subject][section]; //section name
                myProjectData.sectionResultsObject[counter][2] = myProjectData.bregmaLevels[subject][section]; //bregma level
                myProjectData.roundedSectionResultsObject[counter][2] = myProjectData.bregmaLevels[subject][section]; //bregma level
                myProjectData.sectionResultsObject[counter][3] = myProjectData.numberOfTissuePixels[subject][section]; //tissue pixels
                myProjectData.roundedSectionResultsObject[counter][3] = myProjectData.numberOfTissuePixels[subject][section]; //tissue pixels
                double tempDouble = myProjectData.numberOfTissuePixels[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][4] = tempDouble; //tissue area
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][4] = tempDouble; //tissue area
                myProjectData.sectionResultsObject[counter][5] = myProjectData.numberOfTissuePixelsLeft[subject][section]; //tissue pixels left
                myProjectData.roundedSectionResultsObject[counter][5] = myProjectData.numberOfTissuePixelsLeft[subject][section]; //tissue pixels left
                tempDouble = myProjectData.numberOfTissuePixelsLeft[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][6] = tempDouble; //tissue area left
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][6] = tempDouble; //tissue area left
                myProjectData.sectionResultsObject[counter][7] = myProjectData.numberOfTissuePixelsRight[subject][section]; //tissue pixels right
                myProjectData.roundedSectionResultsObject[counter][7] = myProjectData.numberOfTissuePixelsRight[subject][section]; //tissue pixels right
                tempDouble = myProjectData.numberOfTissuePixelsRight[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][8] = tempDouble; //tissue area right
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][8] = tempDouble; //tissue area right
                myProjectData.sectionResultsObject[counter][9] = myProjectData.numberOfVentriclePixels[subject][section]; //ventricle pixels
                myProjectData.roundedSectionResultsObject[counter][9] = myProjectData.numberOfVentriclePixels[subject][section]; //ventricle pixels
                tempDouble = myProjectData.numberOfVentriclePixels[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][10] = tempDouble; //ventricle area
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][10] = tempDouble; //ventricle area
                myProjectData.sectionResultsObject[counter][11] = myProjectData.numberOfVentriclePixelsLeft[subject][section]; //ventricle pixels left
                myProjectData.roundedSectionResultsObject[counter][11] = myProjectData.numberOfVentriclePixelsLeft[subject][section]; //ventricle pixels left
                tempDouble = myProjectData.numberOfVentriclePixelsLeft[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][12] = tempDouble; //ventricle area left
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][12] = tempDouble; //ventricle area left
                myProjectData.sectionResultsObject[counter][13] = myProjectData.numberOfVentriclePixelsRight[subject][section]; //ventricle pixels right
                myProjectData.roundedSectionResultsObject[counter][13] = myProjectData.numberOfVentriclePixelsRight[subject][section]; //ventricle pixels right
                tempDouble = myProjectData.numberOfVentriclePixelsRight[subject][section] / myProjectData.conversionFactor;
                myProjectData.sectionResultsObject[counter][14] = tempDouble; //ventricle area right
                tempDouble = Math.round(100 * tempDouble) / 100.0;
                myProjectData.roundedSectionResultsObject[counter][14] = tempDouble; //ventricle area right

                // Pixel count and area of each user defined area:
                for (int k = 0; k < myProjectData.numberOfUDA; k++) {
                    myProjectData.sectionResultsObject[counter][15 + 2 * k] = currentSectionData.numberOfUdaPixels[k];
                    myProjectData.roundedSectionResultsObject[counter][15 + 2 * k] = currentSectionData.numberOfUdaPixels[k];
                    tempDouble = currentSectionData.numberOfUdaPixels[k] / myProjectData.conversionFactor;
                    myProjectData.sectionResultsObject[counter][16 + 2 * k] = tempDouble;
                    tempDouble = Math.round(tempDouble * 100.0) / 100.0;
                    myProjectData.roundedSectionResultsObject[counter][16 + 2 * k] = tempDouble;
                }

            } // end of if(myProjectData.sectionExists)

        } // end of method updateSectionResultsObject
	
		/**
		 * This analyzes one single subject: the volumes of tissue, ventricles and
		 * subregions are integrated over all pairs of neighbouring existing sections.
		 */
	
		public void analyzeSubject(int subject){
			// Trapezoid rule between consecutive existing sections: each pair adds |L(j+1) - L(j)|
			// * (A(j) + A(j+1)) / 2. Example: areas of 10 and 14 mm² with levels 0.5 apart add 6.
			// A pair with a missing section adds nothing. Area counts come from the section files,
			// the others from ProjectData.
			double area1=0, area2=0, distance=0, sliceVolume=0;
			double tissueVolume =0, tissueVolumeLeft =0, tissueVolumeRight =0;
			double ventricleVolume =0, ventricleVolumeLeft =0, ventricleVolumeRight =0;
			double[] udaVolume = new double[myProjectData.numberOfUDA];
			for (int udaCounter=0; udaCounter<myProjectData.numberOfUDA; udaCounter++) udaVolume[udaCounter]=0;
			for (int j=0; j<myProjectData.numberOfLevels-1; j++){
				if (myProjectData.sectionExists[subject][j] && myProjectData.sectionExists[subject][j+1]){
					distance = myProjectData.bregmaLevels[subject][j+1]-myProjectData.bregmaLevels[subject][j];
					distance = Math.abs(distance);
					SectionData firstSectionData = myMethods.readSectionData(subject, j);
					SectionData secondSectionData = myMethods.readSectionData(subject, j+1);
				
					
					area1 =      myProjectData.numberOfTissuePixels[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfTissuePixels[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					tissueVolume+=sliceVolume;
					
					area1 =      myProjectData.numberOfTissuePixelsLeft[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfTissuePixelsLeft[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					tissueVolumeLeft+=sliceVolume;
					
					area1 =      myProjectData.numberOfTissuePixelsRight[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfTissuePixelsRight[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					tissueVolumeRight+=sliceVolume;
					
					// -------------------- VENTRICLES  ------------------
					area1 =      myProjectData.numberOfVentriclePixels[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfVentriclePixels[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					ventricleVolume+=sliceVolume;
					
					area1 =      myProjectData.numberOfVentriclePixelsLeft[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfVentriclePixelsLeft[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					ventricleVolumeLeft+=sliceVolume;
					
					area1 =      myProjectData.numberOfVentriclePixelsRight[subject][j]      /myProjectData.conversionFactor;
					area2 =      myProjectData.numberOfVentriclePixelsRight[subject][j+1]    /myProjectData.conversionFactor;
					sliceVolume =distance*(area1+area2)/2;
					ventricleVolumeRight+=sliceVolume;
					
					for (int udaCounter=0; udaCounter<myProjectData.numberOfUDA; udaCounter++){
						area1 = firstSectionData.numberOfUdaPixels[udaCounter] /myProjectData.conversionFactor;
						area2 = secondSectionData.numberOfUdaPixels[udaCounter]/myProjectData.conversionFactor;
						sliceVolume =distance*(area1+area2)/2;
						udaVolume[udaCounter]+=sliceVolume;
					}
				}
			}
		
			myProjectData.tissueVolume[subject] 	= tissueVolume;
			myProjectData.tissueVolumeLeft[subject] 	= tissueVolumeLeft;
			myProjectData.tissueVolumeRight[subject] 	= tissueVolumeRight;
			myProjectData.ventricleVolume[subject] 	= ventricleVolume;
			myProjectData.ventricleVolumeLeft[subject] 	= ventricleVolumeLeft;
			myProjectData.ventricleVolumeRight[subject] 	= ventricleVolumeRight;	
		
			for (int udaCounter=0; udaCounter<myProjectData.numberOfUDA; udaCounter++) myProjectData.udaVolume[subject][udaCounter] = udaVolume[udaCounter];
		}
		
		/**
		 * analyzes the color to determine the presence of tissue.
		 * @param color complete color information for a single pixel.
		 * @return true if the pixel counts as tissue.
		 */
		public boolean pixelIsTissue(int[] color){
			// Uses currentSectionData's thresholds. The colour percentage is integer arithmetic,
			// truncated before the comparison: R 200, G 60, B 140 gives 34000 / 400 = 85, tissue
			// at colour threshold 70 unless intensity 400 is below the intensity threshold. A sum
			// of 0 is handled first so nothing divides by zero.
			boolean isTissue = true;
	    	if ((color[0]+color[1]+color[2])==0)isTissue = false; //this is a black pixel -> background
	    	else    	if (100*(color[0]+color[2])/(color[0]+color[1]+color[2])<currentSectionData.colorTreshold)
	    		isTissue = false;
	    	if ((color[0]+color[1]+color[2])<currentSectionData.intensityTreshold) isTissue = false;
			return isTissue;
		}
		/**
		 * calls the method pixelIsTissue for every pixels and stores that information as a boolean array.
		 * Pixels marked by hand as background or tissue, and a border of 3 pixels, override the color test.
		 * @param inputImage
		 * @return boolean array with all pixels and their stains status.
		 */
		public boolean[][] getTissuePixels(BufferedImage inputImage){
			// Marks from currentSectionData override the colour test, background before tissue, so
			// a pixel marked both counts as tissue. A 3-pixel frame is then cleared, which keeps
			// the neighbour reads in findOutline within the arrays.
			boolean[][] tissuePixels = new boolean[inputImage.getWidth()][inputImage.getHeight()];
			int color[] = new int[3];
			Raster myRaster = inputImage.getRaster();
			for (int i=0; i<inputImage.getWidth(); i++)
				for (int j=0; j<inputImage.getHeight(); j++)  {
		    		color = myRaster.getPixel(i, j, color);
					tissuePixels[i][j] = pixelIsTissue(color);
			    	if (currentSectionData.markedAsBackground[i][j]) tissuePixels[i][j] = false;
			    	if (currentSectionData.markedAsTissue[i][j]) tissuePixels[i][j]     = true;
			    	if (i<3 || i>inputImage.getWidth()-4 || j<3 || j>inputImage.getHeight()-4) tissuePixels[i][j] = false;
				}
			// An empty mask gets one tissue pixel at (3, 3) so the largest-object and outline
			// steps have an object to work on.
			if (myMethods.countPixels(tissuePixels)==0) 		tissuePixels[3][3]     = true;
			return tissuePixels;
		}
		
		/**
		 * finds the largest tissue object in the picture and returns a boolean array with its pixels.
		 * @param tissuePixels boolean array with information about each pixel
		 * @return
		 */
		public boolean[][] newGetLargestTissueObject(boolean[][] tissuePixels){
			// Flood-fills each unvisited tissue pixel and keeps the largest region. The right half
			// is scanned first, then the left; once a region holds more than 5 + total / 2 pixels
			// it has to be the largest and is returned. Example: with 10000 tissue pixels, a
			// region of 5006 ends the search.
			int width   = tissuePixels.length;
			int height  = tissuePixels[0].length;
		    int numberOfTissuePixels=countObjectSize(tissuePixels, width, height);
			int x=0, y=0;
			int sizeOfLargestObject=0, currentObjectSize=0;
			boolean[][] largestObject = new boolean[width][height];
			boolean[][] currentObject = new boolean[width][height];
			boolean[][] partOfAnObject= new boolean[width][height];
			for (int i=0; i<width; i++)
				for (int j=0; j<height; j++){
					largestObject[i][j]  = false;
					currentObject[i][j]  = false;
					partOfAnObject[i][j] = false;
				}
			// search the right half first; stop as soon as an object holds more than half of all tissue pixels
			for (x=width/2; x<width; x++){
				for (y=0; y<height; y++) 
				if (!partOfAnObject[x][y] && tissuePixels[x][y]){ // whole nonempty regions where we have not been already
					// newFillObject clears and refills the same currentObject array each time, so
					// the largest region is copied out rather than kept by reference.
					currentObject = newFillObject(tissuePixels, currentObject, new Point(x, y));
					currentObjectSize = countObjectSize(currentObject, width, height);		
					for (int i=0; i<width; i++)for (int j=0; j<height; j++) if (currentObject[i][j]) partOfAnObject[i][j] = true; // set the parts as previously used
					
					if (currentObjectSize>sizeOfLargestObject){
						sizeOfLargestObject = currentObjectSize;
						for (int i=0; i<width; i++)for (int j=0; j<height; j++) largestObject[i][j] = currentObject[i][j];
						if (sizeOfLargestObject>5+numberOfTissuePixels/2) return largestObject;
					}
				}
				
			}
			for (x=0; x<width/2; x++){
				for (y=0; y<height; y++) 
				if (!partOfAnObject[x][y] && tissuePixels[x][y]){ // whole nonempty regions where we have not been already
					currentObject = newFillObject(tissuePixels, currentObject, new Point(x, y));
					currentObjectSize = countObjectSize(currentObject, width, height);		
					for (int i=0; i<width; i++)for (int j=0; j<height; j++) if (currentObject[i][j]) partOfAnObject[i][j] = true; // set the parts as previously used
					
					if (currentObjectSize>sizeOfLargestObject){
						sizeOfLargestObject = currentObjectSize;
						for (int i=0; i<width; i++)for (int j=0; j<height; j++) largestObject[i][j] = currentObject[i][j];
						if (sizeOfLargestObject>5+numberOfTissuePixels/2) return largestObject;
					}
				}
				
			}
			return largestObject;
		}
	
		
		/**
		 * fills a boolean array with the tissue pixels that are
		 * connected to the starting point.
		 * @param tissuePixels all tissue pixels
		 * @param currentObject array that is cleared and then filled
		 * @param startPosition starting point
		 * @return
		 */
		public boolean[][] newFillObject(boolean[][] tissuePixels, boolean[][] currentObject, Point startPosition){
			// Grows a 4-connected region by alternating forward and backward sweeps until a sweep
			// adds nothing; isChecked keeps expanded pixels from being expanded again. Neighbours
			// off the array throw and are skipped. The passed array is cleared, filled and
			// returned.
			int width   = tissuePixels.length;
			int height  = tissuePixels[0].length;
			boolean foundMore=true;
			boolean[][] isChecked=new boolean[width][height];
			for (int x=0; x<width; x++) for (int y=0; y<height; y++){
				currentObject[x][y] = false;
				isChecked[x][y] = false;
			}
			currentObject[startPosition.x][startPosition.y] = true;// start
			while (foundMore){
				foundMore   = false;
				for (int x=0; x<width; x++) for (int y=0; y<height; y++)
					if (currentObject[x][y] && !isChecked[x][y]) {
						try{
							if(!currentObject[x][y-1] && tissuePixels[x][y-1]) {currentObject[x][y-1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x][y+1] && tissuePixels[x][y+1]) {currentObject[x][y+1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x-1][y] && tissuePixels[x-1][y]) {currentObject[x-1][y] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x+1][y] && tissuePixels[x+1][y]) {currentObject[x+1][y] = true; foundMore = true;}
						}catch (Exception error){}
						isChecked[x][y] = true;
					}
				if (!foundMore) return currentObject;
				foundMore=false;
				for (int x=width-1; x>=0; x--) for (int y=height-1; y>=0; y--)
					if (currentObject[x][y] && !isChecked[x][y]) {
						try{
							if(!currentObject[x][y-1] && tissuePixels[x][y-1]) {currentObject[x][y-1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x][y+1] && tissuePixels[x][y+1]) {currentObject[x][y+1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x-1][y] && tissuePixels[x-1][y]) {currentObject[x-1][y] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!currentObject[x+1][y] && tissuePixels[x+1][y]) {currentObject[x+1][y] = true; foundMore = true;}
						}catch (Exception error){}
						isChecked[x][y] = true;
					}
			}
			return currentObject;
		}
		
		/**
		 * counts the number of pixels in the
		 * current large object.
		 * @param currentObject to be checked
		 * @param width
		 * @param height
		 * @return size of the object
		 */
		public int countObjectSize(boolean[][] currentObject, int width, int height){
			// Counts true entries within the given bounds; callers pass the array's own size.
			int objectSize = 0;
			for (int i=0; i<width; i++) for (int j=0; j<height; j++) if (currentObject[i][j]) objectSize++;
			return objectSize;
		}
		
		/**
		 * Builds the ring of background pixels around the object. Seeds are the pixel just before
		 * the first object pixel seen from each side of every row and column; the loop then grows
		 * the ring along background pixels that touch the ring and also touch the object,
		 * diagonally included.
		 */
		public boolean [][] findOutline(boolean[][]objectPixels, int width, int height){
			int i=0, j=0;
			boolean[][] outlinePixels=new boolean[width][height], pixelIsChecked=new boolean[width][height];
			boolean foundEdge=false, foundMore=true;
			for (i=0; i<width; i++) for (j=0; j<height; j++){
				outlinePixels[i][j]=false;
				pixelIsChecked[i][j]=false;
			}
			for (i=0; i<width; i++ ){ 		// once from top
				foundEdge = false;
				for (j=0; j<height; j++) if (!foundEdge) if (objectPixels[i][j]){
					outlinePixels[i][j-1] = true;
					foundEdge = true;
				}
			}
			for (i=0; i<width; i++ ){ 		// once from bottom
				foundEdge = false;
				for (j=height-1; j>-1; j--) if (!foundEdge) if (objectPixels[i][j]){
					outlinePixels[i][j+1] = true;
					foundEdge = true;
				}
			}
			for (j=0; j<height; j++ ){ 		// once from left
				foundEdge = false;
				for (i=0; i<width; i++) if (!foundEdge) if (objectPixels[i][j]){
					outlinePixels[i-1][j] = true;
					foundEdge = true;
				}
			}
			for (j=0; j<height; j++ ){ 		// once from right
				foundEdge = false;
				for (i=width-1; i>-1; i--) if (!foundEdge) if (objectPixels[i][j]){
					outlinePixels[i+1][j] = true;
					foundEdge = true;
				}
			}
			
			// grow the outline along the object until no new outline pixel is found
			foundMore   = true;
			while (foundMore){
				foundMore   = false;
				// The grow loop stays one pixel in from the array edge so pixelIsNewOutline's
				// neighbour reads stay in range.
				for (i=1; i<width-1; i++) for (j=1; j<height-1; j++){
					if (outlinePixels[i][j] && !pixelIsChecked[i][j]){
						if (pixelIsNewOutline(outlinePixels, objectPixels,i+1, j)){
							outlinePixels[i+1][j] = true;
							foundMore = true;
						}
						if (pixelIsNewOutline(outlinePixels, objectPixels,i-1, j)){
							outlinePixels[i-1][j] = true;
							foundMore = true;
						}
						if (pixelIsNewOutline(outlinePixels, objectPixels, i, j+1)){
							outlinePixels[i][j+1] = true;
							foundMore = true;
						}
						if (pixelIsNewOutline(outlinePixels, objectPixels, i, j-1)){
							outlinePixels[i][j-1] = true;
							foundMore = true;
						}
						pixelIsChecked[i][j] = true;
					}
				}
			}
			return outlinePixels;
		}
		
		/**
		 * A pixel joins the ring if it is neither ring nor object, 4-touches the ring and touches
		 * the object in any of 8 directions. A background pixel diagonal to an object corner and
		 * beside a ring pixel is added, which carries the ring round corners.
		 */
		public boolean pixelIsNewOutline(boolean[][] outlinePixels, boolean[][] objectPixels, int i, int j){
			boolean pixelIsOutline = false, nextToOutline = false, nextToTissue=false;
			if (!outlinePixels[i][j] && !objectPixels[i][j]){
								
				if (outlinePixels[i][j+1]) nextToOutline=true;
				if (outlinePixels[i][j-1]) nextToOutline=true;
				if (outlinePixels[i+1][j]) nextToOutline=true;
				if (outlinePixels[i-1][j]) nextToOutline=true;

				if (nextToOutline){
					if (objectPixels[i][j+1]) nextToTissue=true;
					if (objectPixels[i][j-1]) nextToTissue=true;
					if (objectPixels[i+1][j]) nextToTissue=true;
					if (objectPixels[i-1][j]) nextToTissue=true;

					if (objectPixels[i+1][j+1]) nextToTissue=true;
					if (objectPixels[i-1][j-1]) nextToTissue=true;
					if (objectPixels[i+1][j-1]) nextToTissue=true;
					if (objectPixels[i-1][j+1]) nextToTissue=true;
					
					if (nextToTissue) pixelIsOutline = true;		
					
				}
				
			}	
			return pixelIsOutline;
		}
	
	
		/**
		 * Fills 4-connected from the start point through pixels that are not outline. With the
		 * start inside the ring, the result is bounded by the ring and covers the object and holes
		 * it encloses. Unlike newFillObject there is no checked array, so each sweep revisits
		 * every filled pixel.
		 */
		public boolean[][] newFillInside(boolean[][] outlinePixels, Point startPoint){
			int width  = outlinePixels.length, height = outlinePixels[0].length;
			boolean foundMore=true;
			boolean[][] insidePixels =new boolean[width][height];
			for (int i=0; i<width; i++) for (int j=0; j<height; j++) insidePixels[i][j] = false;
			insidePixels[startPoint.x][startPoint.y] = true;// starting pixel
			while (foundMore){
				foundMore   = false;
				for (int x=0; x<width; x++) for (int y=0; y<height; y++)
					if (insidePixels[x][y]) {
						try{
							if(!insidePixels[x][y-1] && !outlinePixels[x][y-1]) {insidePixels[x][y-1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x][y+1] && !outlinePixels[x][y+1]) {insidePixels[x][y+1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x-1][y] && !outlinePixels[x-1][y]) {insidePixels[x-1][y] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x+1][y] && !outlinePixels[x+1][y]) {insidePixels[x+1][y] = true; foundMore = true;}
						}catch (Exception error){}
					}
				if (!foundMore) return insidePixels;
				foundMore=false;
				for (int x=width-1; x>=0; x--) for (int y=height-1; y>=0; y--)
					if (insidePixels[x][y]) {
						try{
							if(!insidePixels[x][y-1] && !outlinePixels[x][y-1]) {insidePixels[x][y-1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x][y+1] && !outlinePixels[x][y+1]) {insidePixels[x][y+1] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x-1][y] && !outlinePixels[x-1][y]) {insidePixels[x-1][y] = true; foundMore = true;}
						}catch (Exception error){}
						try{
							if(!insidePixels[x+1][y] && !outlinePixels[x+1][y]) {insidePixels[x+1][y] = true; foundMore = true;}
						}catch (Exception error){}
					}
			}
			return insidePixels;
		}
		
		/**
		 * Scans columns left to right, looking in each only at its topmost outline pixel: the
		 * first column where that pixel has a non-outline pixel directly below gives the start,
		 * the pixel below. A vertical run of ring pixels, as along the object's left side, does
		 * not qualify. Without any match the start stays (0, 0).
		 */
		public Point findStartPositionFromOutline(boolean[][] outlinePixels){
			int i, j;
			boolean foundStartPoint = false, foundEdge = false;
			Point startPoint=new Point();
			for (i=0; i<outlinePixels.length; i++){
				foundEdge=false;
				for (j=0; j<outlinePixels[0].length-1; j++){
					if (!foundStartPoint && !foundEdge && outlinePixels[i][j] && !outlinePixels[i][j+1]){
						startPoint.x   = i;
						startPoint.y   = j+1;
						foundStartPoint = true;
					}
				 	if (outlinePixels[i][j]) 	foundEdge = true;
				}
			}
			return startPoint;
		}
		
				
		/**
		 * Ventricles are inside pixels that are not tissue, that is, holes within the filled
		 * object.
		 */
		public boolean[][] getVentriclePixels(boolean[][]tissuePixels, boolean[][]insidePixels){
			boolean[][] ventriclePixels=new boolean[tissuePixels.length][tissuePixels[0].length];
			for (int i=0; i<tissuePixels.length; i++) for (int j=0; j<tissuePixels[0].length; j++){
				if (!tissuePixels[i][j] && insidePixels[i][j]) 	ventriclePixels[i][j] = true;
				else 											ventriclePixels[i][j] = false;
			}
			return ventriclePixels;
		}
		

/*CountPixels*/
  /**Count the number of pixels that are marked as true in the
   * inputArray. inputArray is a two dimensional boolean array.
   */
  public int countPixels(boolean[][] inputArray){
    // Uses row 0's length for every row, so the array is taken as rectangular.
    int numberOfPixels = 0;

    for(int i = 0; i < inputArray.length; i++){
      for(int j = 0; j < inputArray[0].length; j++){
        if(inputArray[i][j]){
          numberOfPixels++;
        }
      }
    }
    return numberOfPixels;
  }

  /**Sets the color of every pixel in the image that is marked as true
   * in outlinePixels.
   */
  public void changePixelsInImage(BufferedImage image, boolean[][] outlinePixels, int[]color) {
    // The mask has to be at least as large as the image, since the loops follow the image size.
    WritableRaster raster = image.getRaster();
    for (int i = 0; i < image.getWidth(); i++) {
      for (int j = 0; j < image.getHeight(); j++) {
        if (outlinePixels[i][j]) {
          raster.setPixel(i, j, color);
        }
      }
    }
  }

  /**Get array of true or false values for all pixels in image. True
   * if the pixel is to the left of the first true pixel in its row of
   * lineArray and false if not.
   */
  public boolean[][] isLeftFromArray(boolean[][] lineArray) {
    // For each row j, pixels before the first line pixel in x are left; the line pixel and all
    // after it are right. Example: a line pixel at x 400 makes 0 to 399 left. A row without a line
    // pixel is left throughout.
    boolean[][] isLeft = new boolean[lineArray.length][lineArray[0].length];
    for (int i = 0; i < lineArray.length; i++) {
      for (int j = 0; j < lineArray[0].length; j++) {
        isLeft[i][j] = false;
      }
    }
    for (int j = 0; j < lineArray[0].length; j++) {
      boolean foundDivider = false;
      for (int i = 0; i < lineArray.length; i++) {
        if (lineArray[i][j]) {
          foundDivider = true;
        }
        if (!foundDivider) {
          isLeft[i][j] = true;
        }
        else {
          isLeft[i][j] = false;
        }
      }
    }
    return isLeft;
  }

  /**
   * Example: subject 2, section 5 gives <projectLocation>/2.5.OriginalImage.
   */
  public String getOriginalImageFileName(int subjectNumber, int sectionNumber){
    String projectLocation = myProjectData.projectLocation;
    String imageFileName = subjectNumber + "." + sectionNumber + ".OriginalImage";
    imageFileName = projectLocation + "/" + imageFileName;
    return imageFileName;
  }

  /**
   * Same scheme with the .SectionData suffix, e.g. <projectLocation>/2.5.SectionData.
   */
  public String getSectionDataFileName(int subjectNumber, int sectionNumber){
    String projectLocation = myProjectData.projectLocation;
    String fileName = subjectNumber + "." + sectionNumber + ".SectionData";
    fileName = projectLocation + "/" + fileName;
    return fileName;
  }

  /**
   * Overwrites the section's file with the whole SectionData; closing fis in finally releases it
   * if writing threw.
   */
  public void saveSectionData(int subjectNumber, int sectionNumber,
                              SectionData dataToSave){
    String saveFileName =
        myMethods.getSectionDataFileName(subjectNumber, sectionNumber);
    File saveObjectFile = new File(saveFileName);
    FileOutputStream fos = null;
    ObjectOutputStream out = null;
    try {
      // Failures are printed to standard output and shown in the error window; the caller is not
      // told whether the file was written.
      fos = new FileOutputStream(saveObjectFile);
      out = new ObjectOutputStream(fos);
      out.writeObject(dataToSave);
      out.close();
    }
    catch (FileNotFoundException er) {
      System.out.println(er.toString());
      errorDialog.newText(myMethods.getErrorText("Could not save " + saveFileName + ": " + er));
    }
    catch (IOException ex) {
      System.out.println(ex.toString());
      errorDialog.newText(myMethods.getErrorText("Could not save " + saveFileName + ": " + ex));
    }
    finally {
      try { if (fos != null) fos.close(); } catch (IOException ex) {}
    }
  }

  /**
   * On any failure it returns a fresh SectionData at the project image size, with null line arrays
   * and positionInProject 0; an IOException is only printed.
   */
  public SectionData readSectionData(int subjectNumber, int sectionNumber){
    SectionData newSectionData =
    		new SectionData(myProjectData.imageWidth, myProjectData.imageHeight);
    String fileName =
        myMethods.getSectionDataFileName(subjectNumber, sectionNumber);
    File file = new File(fileName);
    FileInputStream fis = null;
    ObjectInputStream in = null;
    try {
      fis = new FileInputStream(file);
      in = new ObjectInputStream(fis);
      newSectionData = (SectionData) in.readObject();
      in.close();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    catch (ClassNotFoundException ex) {}
    finally {
      try { if (fis != null) fis.close(); } catch (IOException ex) {}
    }
    return newSectionData;
  }

  /**Save the project data to the project location.
   */
  public void saveProjectData() {
    //Select the root row and then the current path again
    TreePath selectionPath = treePanel.tree.getSelectionPath();
    // Selecting the root and then the old path fires valueChanged twice, unless the root is
    // already selected: leaving the current node runs its leave handler, which saves section edits
    // and updates results before ProjectData is written, and re-selecting reloads the node.
    treePanel.tree.setSelectionRow(0);
    treePanel.tree.setSelectionPath(selectionPath);

    // Written as projectLocation + "/ProjectData.ser". Any failure to open or write the file is
    // shown in the error window.
    String saveFileName = myProjectData.projectLocation;
    saveFileName = saveFileName + "/ProjectData.ser";
    File saveObjectFile = new File(saveFileName);
    FileOutputStream fos = null;
    ObjectOutputStream out = null;
    try {
      fos = new FileOutputStream(saveObjectFile);
      out = new ObjectOutputStream(fos);
      out.writeObject(myProjectData);
      out.close();
    }
    catch(FileNotFoundException er) {
      errorDialog.newText(myMethods.getErrorText("Could not save the project " + saveFileName + ": " + er));
    }
    catch(IOException ex) {
      errorDialog.newText(myMethods.getErrorText("Could not save the project " + saveFileName + ": " + ex));
    }
    finally {
      try { if (fos != null) fos.close(); } catch (IOException ex) {}
    }
  }


  /**
   * Marks a (2w+1) by (2w+1) square around each line pixel: w 2 gives 5 by 5, w 0 the pixel alone.
   * Writes past the edge throw and are skipped.
   */
  public boolean[][] widenLine(boolean[][] linePixels, int lineWidth) {
    boolean[][] newLine = new boolean[linePixels.length][linePixels[0].length];
    for (int i = 0; i < linePixels.length; i++) {
      for (int j = 0; j < linePixels[0].length; j++) {
        if (linePixels[i][j]) {
          for (int x = -lineWidth; x < (lineWidth + 1); x++) {
            for (int y = -lineWidth; y < (lineWidth + 1); y++) {
              try {
                newLine[i + x][j + y] = true;
              }
              catch (Exception error) {
              }
            }
          }
        }
      }
    }
    return newLine;
  }

  /*Methods to get text for the help text panel*/

  public String getHelpTextChoseProjectFolder(){

    // Shown by the first wizard step's Help and, joined with the other help texts, by the toolbar
    // Help.
    String helpText = "LOCATE SOURCE IMAGES\n\n" + 
        "When you click the \u201dSelect project folder\u201d button you will be\n" +
        " asked to locate the folder containing your source images. \n" + 
        "The image files from each subject have to be located in a \n" + 
        "folder (subject folder). All the subject folders have to be \n" + 
        "placed in the same folder (project folder). When you locate \n" + 
        "the project folder the program will scan for usable image \n" + 
        "files and present the number of subject and sections. Any files \n" +  
        "the program can\u2019t open as images are ignored. All images have \n" + 
        "to be of the same size and the program makes sure they are. \n" + 
        "The folder names will be used as subject names and the image \n" + 
        "file names as section names in the project.\n\n" +
        "IMPORTANT: The images for subject have to be named in strict \n" + 
        "alphabetical order, otherwise they will be placed in the wrong \n" + 
        "position. Especially note that Section12 will appear before \n" + 
        "Section2, to avoid this problem change the name to Section02.";

    return helpText;
  }

  public String getHelpTextChoseSaveFolder(){

    // Shown by the second wizard step's Help and the toolbar Help.
    String helpText = "CHOOSE WHERE TO SAVE PROJECT\n\n" + 
        "You have to locate a folder where the project data should be \n" + 
        "saved (save folder). Three files will be created for each \n" + 
        "section, one that holds the original image, one that holds any \n" + 
        "modifications done to the image and one file which stores data \n" + 
        "about the section. The program checks that the folder is empty \n" + 
        "before proceeding to make sure that no files are overwritten \n" + 
        "and to avoid mixing up project files with other files. The save \n" + 
        "folder will require approximately twice the size of the original \n" + 
        "images and 1MB for each user defined area in each section.";

    return helpText;
  }

  public String getHelpTextChoseConversionImage(){

    // Shown by the third wizard step, the Conversion card and the toolbar Help.
    String helpText = "CHOOSE CONVERSION IMAGE\n\n" + 
        "The conversion image is used to convert pixels to mm. This image \n" + 
        "has to be acquired using the same microscope settings as the \n" + 
        "section images and contain something of a known size, preferably \n" + 
        "a scale bar. If the microscope can\u2019t include scale bars an image \n" + 
        "of a grid or some other object of known size will work as well. \n" +
        "The program will check to make sure that it is a readable image \n" + 
        "file of the same size as the section images.\n\n" + 
        "ENTER CONVERSION VALUES\n" +
        "Once a project has been created the conversion panel is used \n" + 
        "to determine the number of pixels per square millimeter. The \n" + 
        "number of pixels is entered by drawing a line in the image, \n" + 
        "left click for the start point and right click for the end point. \n" + 
        "The program will calculate the distance between the points in \n" + 
        "pixels. Enter this distance in millimeters in the text box on \n" + 
        "the right side panel. Press the update conversion button when \n" + 
        "the distance is both pixels and millimeters has been entered. \n" + 
        "The program will now recalculate all areas and volumes using \n" + 
        "these settings and the number of pixels per square millimeter \n" + 
        "is reported.";

    return helpText;
  }  

  public String getHelpTextBregmaLevels(){

    // Shown by the fourth wizard step and the toolbar Help.
    String helpText = "ENTER LEVELS\n\n" + 
        "A level has to be assigned to each section to allow the calculation \n" + 
        "of volumes. The program will check for the highest number of \n" + 
        "sections in a subject and you will be prompted to enter that \n" + 
        "many numbers. If your sections are equally spaced you can enter \n" + 
        "the first level and the distance between them and use the \n" + 
        "Calculate levels-button. In case your sections aren\u2019t equally \n" + 
        "spaced a numbers can be entered manually for each level. If \n" + 
        "neither of this works out the level can be assigned individually \n" + 
        "for each section once the project is created.";

    return helpText;
  }

  public String getHelpTextUDA(){

    // Shown by the fifth wizard step, the area card and the toolbar Help.
    String helpText = "USER DEFINED AREAS\n\n" + 
        "The program will automatically detect tissue and ventricles but if you wish to \n" + 
        "measure any other brain region this can be done using \u201cUser defined areas\u201d. \n" + 
        "For each area you will be asked for a name and to specify whether the area \n" + 
        "should include background, tissue or both.";

    return helpText;
  }

  public String getHelpTextTissueDetection(){

    // Shown by the Tissue Detection card and the toolbar Help.
    String helpText = "DETECTING TISSUE\n\n" + 
    		"This panel allows you to adjust the threshold value used to \n" + 
        "separate tissue from background. Use the \u201cApply to all\u201d button \n" + 
    		"to use the setting on all sections. The values can also be \n" + 

        "adjusted individually for each section in the adjust image panel. \n" + 
        "Each pixel in the image has one value for red, one for green \n" + 
        "and one for blue that can range from 0 to 255. The stained tissue \n" + 
        "will have higher values for red and blue but low for green. \n" + 
        "The program calculates two values, the color value and the \n" + 
        "intensity value:\n\n" +
        "Color = 100 * (Red + Blue) / (Red + Blue + Green)\n\n" +
        "Intensity = Red + Blue + Green\n\n" +
        "If both values are above the set thresholds the pixel will be \n" + 
        "considered as tissue. Move the mouse over the image to see values \n" + 
        "for red, green, blue, the color, the intensity and whether a \n" + 
        "pixel is considered to be tissue or background. The intensity \n" + 
        "value is used to filter out dark pixels which have high color \n" + 
        "value, for example (R=1;G=0;B=0) will appear black but have a \n" + 
        "color value of 100.";

    return helpText;
  }

  public String getHelpTextAdjustImage(){

    // Shown by the adjust image card and the toolbar Help.
    String helpText = "ADJUST IMAGE\n\n" + 
        "Normally at least some sections in a project will contain folds \n" + 
        "or tears or other errors from the sectioning and staining. This \n" + 
        "can be corrected for by adding or removing tissue. Use the buttons \n" +
        "on the right side panel to choose whether to add or remove tissue \n" + 
        "and the size used when drawing. It is also possible to change the \n" + 
        "threshold for tissue detection. This is done in the same way as in \n" + 
        "the Tissue detection panel but any changes made here will only \n" + 
        "apply to this section.";

    return helpText;
  }

  /*Methods to get text for the about text panel*/

  public String getAboutText(){

    // Shown by the toolbar About button.
    String aboutText = "SectionToVolume version 1.0\n\n"
        + "Created by Jane Doe in 2011.\n\n" + 
        "SectionToVolume is free to use. Please cite the article by \n" +
        "Doe et al if you use SectionToVolume in your research.\n\n" +
        "The functions in the program has been thoroughly tested \n" + 
        "but no guarantees are given for correct results.\n\n" +
        "Send questions and suggestions to contact@mail.example\n\n" +
        "\nThis software is not subject to copyright protection and \n" + 
        "is in the public domain. SectionToVolume is an experimental \n" + 
        "system and the author assumes no responsibility whatsoever \n" + 
        "for its use by other parties, and makes no guarantees, \n" + 
        "expressed or implied, about its quality, reliability, \n" + 
        "or any other characteristic.";

    return aboutText;
  }

  /*Methods to get text for the errorText panel*/

  public String getErrorTextApplyToAllInterrupted(){

    // Added by reportTaskEnd when AnalyzeAllSections was cancelled.
    String errorText = "AN ERROR OCCURED\n\n" +
        "Apply to all function aborted by user\n\n" +
        "WARNING\n\n" +
        "This can cause incorrect results.\n" +
        "Start the apply to all function again and let it finish\n" +
        "to assure correct calculation of the results.\n\n\n";

    return errorText;
  }

  public String getErrorTextUpdateConversionInterrupted(){

    // Added by reportTaskEnd when UpdateConversion was cancelled.
    String errorText = "AN ERROR OCCURED\n\n" +
        "Update conversion function aborted by user\n\n" +
        "WARNING\n\n" +
        "This can cause incorrect results.\n" +
        "Start the update conversion function again and let it finish\n" +
        "to assure correct calculation of the results.\n\n\n";

    return errorText;
  }

  public String getErrorTextCreateProjectInterrupted(){

    // Added by reportTaskEnd when BuildProject was cancelled.
    String errorText = "AN ERROR OCCURED\n\n" +
        "Create project function aborted by user\n\n" +
        "WARNING\n\n" +
        "The project will most likely not function.\n" +
        "Delete any created files in the save folder and" +
        "start the create project function again and let it finish\n" +
        "to create the project.\n\n\n";

    return errorText;
  }

  public String getErrorText(String problem){

    // Wraps a message in the common heading and warning used by every error report.
    String errorText = "AN ERROR OCCURED\n\n" +
        problem + "\n\n" +
        "WARNING\n\n" +
        "This can cause incorrect results.\n\n\n";

    return errorText;
  }

  public String getErrorTextImageNotRead(int subjectNumber, int sectionNumber, Exception error){

    // Names the project copy of the image, so the message points at the file that failed.
    return getErrorText("Could not read " + getOriginalImageFileName(subjectNumber, sectionNumber) + ": " + error);
  }

  /**Report how a background task that ran with progressMonitor has ended: a failure, then a
   * cancel by the user. Called from the task's done, on the event thread.
   */
  public void reportTaskEnd(SwingWorker<Void, Void> task, String failedText, String interruptedText){
    // get rethrows a failure of doInBackground wrapped in an ExecutionException, whose cause is
    // shown. The monitor is closed on failure because it closes by itself only when progress
    // reaches its maximum. A cancel adds its own warning.
    try {
      task.get();
    }
    catch (Exception error) {
      progressMonitor.close();
      errorDialog.newText(getErrorText(failedText + error.getCause()));
    }
    if (progressMonitor.isCanceled()) {
      errorDialog.newText(interruptedText);
      errorDialog.setVisible(true);
    }
  }

  /**Show progress and a note in a progress monitor. The background tasks call this from their
   * own thread, so the monitor is changed on the event thread.
   */
  public void showProgress(final ProgressMonitor monitor, final int progress, final String note){
    // Queued to the event thread in call order, so the note and value queued last are what the
    // monitor ends up showing.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        monitor.setNote(note);
        monitor.setProgress(progress);
      }
    });
  }

  /**Count the number of files present in the specified location. The location has to
   * be a directory.
   */
  public int countNumberOfFiles(File location){
    // Counts the entries in location and in each entry one level down. A plain file's listFiles
    // gives null and the exception is skipped, so the file counts once. Example: 2 subject folders
    // with 4 files each give 2 + 8 = 10.
    int numberOfFiles = 0;
    File[] subjectFileList = new File[1000];
    File[][] sectionFileList = new File[1000][1000];

    subjectFileList = location.listFiles();
    numberOfFiles = numberOfFiles + subjectFileList.length;
    for(int subjectCounter = 0; subjectCounter < subjectFileList.length; subjectCounter++){
      try{
        sectionFileList[subjectCounter] = subjectFileList[subjectCounter].listFiles();
        numberOfFiles = numberOfFiles + sectionFileList[subjectCounter].length;
      }
      catch(Exception error){
      }
    }
    return numberOfFiles;
  }

  /**Test whether a file is a valid image file and if so check whether it
   * is of the same size as the images detected before. If the sizes differ,
   * allImagesIsOfSameSize in createProjectDialog1 is set to false.
   */
  public boolean fileIsValidImage(File testFile){
    // ImageIO.read gives null for files it cannot decode, so a non-image counts as not an image. A
    // readable image also updates the scan's size reference and clears allImagesIsOfSameSize on a
    // difference in width or height.
    boolean fileIsImage = false;
    try{
      BufferedImage tempBufferedImage = ImageIO.read(testFile);
      tempBufferedImage.getRaster();
      int imageWidth = tempBufferedImage.getWidth();
      int imageHeight = tempBufferedImage.getHeight();

      if(createProjectDialog1.detectedImageWidth == -1){
        createProjectDialog1.detectedImageWidth = imageWidth;
      }
      else if(createProjectDialog1.detectedImageWidth != imageWidth){
        createProjectDialog1.allImagesIsOfSameSize = false;
      }

      if(createProjectDialog1.detectedImageHeight == -1){
        createProjectDialog1.detectedImageHeight = imageHeight;
      }
      else if(createProjectDialog1.detectedImageHeight != imageHeight){
        createProjectDialog1.allImagesIsOfSameSize = false;
      }

      fileIsImage = true;
    }
    catch(Exception error){
      fileIsImage = false;
    }
    return fileIsImage;
  }

  /**Mark the pixels of the straight line from previousPoint to
   * currentPoint in isLine. The start point itself is not marked.
   */
  public boolean[][] drawLineBoolean(boolean[][] isLine, Point previousPoint, Point currentPoint) {
    // Steps one pixel at a time along the longer axis and computes the other coordinate by integer
    // division. Example: (0, 0) to (10, 3) marks y 0, 0, 0, 1, 1, 1, 2, 2, 2, 3 for x 1 to 10.
    // Equal differences take the second branch. Both points have to lie in the array; callers
    // check each new point, and the previous one passed that check when it was added.
    int distanceX = Math.abs(previousPoint.x - currentPoint.x);
    int distanceY = Math.abs(previousPoint.y - currentPoint.y);
    int tempX;
    int tempY;
    if (distanceX > distanceY) {
      if (previousPoint.x < currentPoint.x) {
        if (previousPoint.y <= currentPoint.y) {
          for (int i = 1; i <= distanceX; i++) {
            tempX = previousPoint.x + i;
            tempY = previousPoint.y + (distanceY * i) / distanceX;
            isLine[tempX][tempY] = true;
          }
        }
        if (previousPoint.y > currentPoint.y) {
          for (int i = 1; i <= distanceX; i++) {
            tempX = previousPoint.x + i;
            tempY = previousPoint.y - (distanceY * i) / distanceX;
            isLine[tempX][tempY] = true;
          }
        }
      }
      if (previousPoint.x > currentPoint.x) {
        if (previousPoint.y <= currentPoint.y) {
          for (int i = 1; i <= distanceX; i++) {
            tempX = previousPoint.x - i;
            tempY = previousPoint.y + (distanceY * i) / distanceX;
            isLine[tempX][tempY] = true;
          }
        }
        if (previousPoint.y > currentPoint.y) {
          for (int i = 1; i <= distanceX; i++) {
            tempX = previousPoint.x - i;
            tempY = previousPoint.y - (distanceY * i) / distanceX;
            isLine[tempX][tempY] = true;
          }
        }
      }
    }
    else {
      if (previousPoint.y < currentPoint.y) {
        if (previousPoint.x <= currentPoint.x) {
          for (int i = 1; i <= distanceY; i++) {
            tempY = previousPoint.y + i;
            tempX = previousPoint.x + (distanceX * i) / distanceY;
            isLine[tempX][tempY] = true;
          }
        }
        if (previousPoint.x > currentPoint.x) {
          for (int i = 1; i <= distanceY; i++) {
            tempY = previousPoint.y + i;
            tempX = previousPoint.x - (distanceX * i) / distanceY;
            isLine[tempX][tempY] = true;
          }
        }
      }
      if (previousPoint.y > currentPoint.y) {
        if (previousPoint.x <= currentPoint.x) {
          for (int i = 1; i <= distanceY; i++) {
            tempY = previousPoint.y - i;
            tempX = previousPoint.x + (distanceX * i) / distanceY;
            isLine[tempX][tempY] = true;
          }
        }
        if (previousPoint.x > currentPoint.x) {
          for (int i = 1; i <= distanceY; i++) {
            tempY = previousPoint.y - i;
            tempX = previousPoint.x - (distanceX * i) / distanceY;
            isLine[tempX][tempY] = true;
          }
        }
      }
    }
    return isLine;
  }
    }
}
