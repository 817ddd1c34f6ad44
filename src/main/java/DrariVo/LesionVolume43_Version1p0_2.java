package DrariVo;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class LesionVolume43_Version1p0_2 extends JFrame implements WindowListener{

    public class Subject_RightSidePanel extends JPanel{
    	
    	JLabel infoLabel=new JLabel("Subject overview");
    	
        public Subject_RightSidePanel(){
        	setLayout(new GridBagLayout());
        	GridBagConstraints c=new GridBagConstraints();
        	c.gridx=0;
        	c.gridy=0;
        	c.gridwidth=1;
        	c.weighty=1.0;
        	c.insets=new Insets(10,5,5,5);
        	c.anchor=GridBagConstraints.PAGE_START;
        	add(infoLabel,c);
        	}
    	}

	static LesionVolume43_Version1p0_2 frame;
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createAndShowGUI();
            }
        });
    }
    private static void createAndShowGUI() {
    	
        frame = new LesionVolume43_Version1p0_2();
        frame.setTitle("SectionToVolume");
        frame.setSize(600, 400);
        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        int screenWidth=(int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int screenHeight=(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
                  
        firstSplitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, middleScrollPane, rightScrollPane);
 		firstSplitPane.setResizeWeight(0.75);
 		firstSplitPane.setDividerLocation(screenWidth*14/20);
        secondSplitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftScrollPane, firstSplitPane);
 		secondSplitPane.setDividerLocation(screenWidth*3/20);
        highLowSplitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperScrollPane, secondSplitPane);
 		highLowSplitPane.setDividerLocation(screenHeight/10);
        frame.add(highLowSplitPane);
		
    	firstSplitPane.resetToPreferredSizes();
        frame.setVisible(true);
    }

	static JScrollPane upperScrollPane=new JScrollPane();       
 	static JScrollPane leftScrollPane=new JScrollPane();       
 	static JScrollPane middleScrollPane=new JScrollPane();       
 	static JScrollPane rightScrollPane=new JScrollPane();
 	static JSplitPane firstSplitPane;
 	static JSplitPane secondSplitPane;
 	static JSplitPane highLowSplitPane; 	  	
 	
	ProjectData myProjectData=new ProjectData(1,1,1,1);
	SectionData currentSectionData=new SectionData(1,1);
	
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
    TreePanel treePanel=new TreePanel(1,1,1);
	Project myProject=new Project();
	MyMethods myMethods=new MyMethods();
	CreateProjectDialog1 createProjectDialog1=new CreateProjectDialog1();
	CreateProjectDialog2 createProjectDialog2=new CreateProjectDialog2();
	CreateProjectDialog3 createProjectDialog3=new CreateProjectDialog3();   
	CreateProjectDialog4 createProjectDialog4=new CreateProjectDialog4(1);
	CreateProjectDialog5 createProjectDialog5=new CreateProjectDialog5();
	HelpDialog helpDialog=new HelpDialog();   
	ErrorDialog errorDialog=new ErrorDialog();
	AboutBox aboutBox=new AboutBox();
	
	ProgressMonitor progressMonitor;
	ProgressMonitor analyzeFolderMonitor;

	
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
			if(e.getSource()==newProjectButton){
				addWindowListener(frame);
				createProjectDialog1.setVisible(true);
			}
			if(e.getSource()==openProjectButton){
				addWindowListener(frame);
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
				        myProjectData=(ProjectData)in.readObject();
				        in.close();
				        myProjectData.projectLocation=projectFile.getParent();
				        }  
					catch(IOException ex){ex.printStackTrace();
				        } 
					catch(ClassNotFoundException ex){}	
			        myProject.refreshWhenOpened();				
					}
			}

			if(e.getSource()==saveProjectButton){
				myMethods.saveProjectData();
			}
			
			
			if(e.getSource()==zoomInButton){
				myProjectData.zoomFactor=myProjectData.zoomFactor+10;
				middleScrollPane.repaint();
				middleScrollPane.revalidate();
				}
			if(e.getSource()==zoomOutButton){
				if(myProjectData.zoomFactor>10){
				myProjectData.zoomFactor=myProjectData.zoomFactor-10;}
				middleScrollPane.repaint();
				middleScrollPane.revalidate();
				}
			
			if(e.getSource()==decLineWidthButton){
				myMethods.setWaitCursor();
		        if(myProjectData.lineWidth>0){myProjectData.lineWidth=myProjectData.lineWidth-1;}
				lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();
				uda_middlePanel.generateUdaPanelImage();
				conversion_middlePanel.generateConversionImage();
				middleScrollPane.repaint();
				myMethods.setCustomCursor();
				}
			if(e.getSource()==incLineWidthButton){
				myMethods.setWaitCursor();
				myProjectData.lineWidth=myProjectData.lineWidth+1;
				lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();
				uda_middlePanel.generateUdaPanelImage();
				conversion_middlePanel.generateConversionImage();
				middleScrollPane.repaint();
				myMethods.setCustomCursor();
				}
			if(e.getSource()==blackLinesButton){
				myMethods.setWaitCursor();
				int[] black={0,0,0};
				myProjectData.lineColor=black;
				try { lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();} catch (Exception error) {}
				try { uda_middlePanel.generateUdaPanelImage();} catch (Exception error) {}
				try { conversion_middlePanel.generateConversionImage();} catch (Exception error) {}
				middleScrollPane.repaint();
				myMethods.setCustomCursor();
				}
			if(e.getSource()==whiteLinesButton){
				myMethods.setWaitCursor();
				int[] white={255,255,255};
				myProjectData.lineColor=white;
				try { lr_divideMiddlePanel.generateLR_LinesImage();
				lr_divideMiddlePanel.generateLR_AreasImage();} catch (Exception error) {}
				try { uda_middlePanel.generateUdaPanelImage();} catch (Exception error) {}
				try { conversion_middlePanel.generateConversionImage();} catch (Exception error) {}
				middleScrollPane.repaint();
				myMethods.setCustomCursor();
				}
			
			if(e.getSource()==helpButton){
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
            	return(f.getName().equals("ProjectData.ser"));
            }
            public String getDescription() {
                return ("Project files");
            }
        }
	}


    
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
		
	    middleScrollPane.getVerticalScrollBar().setUnitIncrement(32);
		upperScrollPane.getViewport().add(buttonPanel);
		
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
        
        upperScrollPane.requestFocus();
        
		}

    class PressedW extends AbstractAction {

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
	
}
