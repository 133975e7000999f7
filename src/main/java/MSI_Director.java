/*
 * Drives a product install from parsed install media, either as an unattended batch run or as a
 * step-by-step Swing dialog wizard. main copies command-line options into static fields. The
 * constructor then loads the media through the proxy interfaces, builds the default target path
 * and product list, and sets the shared DirectorHelper dialog properties. After that it either
 * starts the batch install or shows a splash and runs the wizard loop. Each wizard screen returns
 * a button code, which nextWizardStep turns into the next step number. The instance fields
 * releaseName, curTarget and selectedProduct carry values between screens and into
 * installProducts, so initializeInstaller must run before any dialog.
 */
import static com.mentor.install.toolkit.MSITK_DirectorProxy.getInterface26;
import static com.mentor.install.toolkit.MSITK_DirectorProxy.getInterface30;
import static com.mentor.install.toolkit.MSITK_DirectorProxy.getInterface31;
import static com.mentor.install.toolkit.MSITK_DirectorProxy.getInterface33;

import com.mentor.install.toolkit.MSITK_DirectorProxy;
import com.mentor.install.toolkit.customdialogs.DirectorHelper;
import com.mentor.install.toolkit.customdialogs.templates.basic_templates.BasicDialogsCodelet;

import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.View;

public class MSI_Director
{
	/**
	 * Set only by main before the constructor runs; the constructor reads isBatchMode to choose
	 * between runBatch and the wizard.
	 */
	private static boolean isBatchMode = false;
	private static String batchFileName = null;
	private static boolean isSilentMode = false;

	private String releaseName = null;
	private String[] prodNames = null;
	/**
	 * Static so that main can fill it from -tgt before any instance exists; initializeInstaller
	 * then appends the release name, and the target dialog replaces it with whatever was typed.
	 */
	private static String curTarget = null;
	private String title = "Mentor Graphics Install";
	private final String leftBar = "HDS/images/side.png";
	/**
	 * Raw Vector of product names, filled by showProducts or showConfirmation; installProducts
	 * casts each element back to String.
	 */
	private Vector selectedProduct = null;

	/**
	 * The director class constructor implements a simple graphical state machine using the interface to the
	 * install controller.  The state machine transitions through the UI screens to build the parameters needed
	 * to run the install with the appropriate settings.
	 *
	 *
	 * @param source Name and directory of the install.mib file
	 */
	public MSI_Director(String source)
	{
		// Must precede both branches, because it sets releaseName, prodNames and the dialog
		// properties, and it exits the process when the media cannot be read.
		initializeInstaller(source);

		if (isBatchMode)
		{
			runBatch();
		}
		else
		{
			showSplash("HDS/images/splash.png", 3);
			runWizard();
		}
	}

	/**
	 * initlializes the data from the installation media and sets up some properties used later
	 *
	 */
	private void initializeInstaller(String source)
	{
		// Exits with status 1 before any install set is created when the proxy reports version 3.3
		// as unsupported.
		if (!MSITK_DirectorProxy.getInterface().isVersionSupported(3, 3))
		{
			System.out.println("An incompatable version of the Mentor Graphics Installer exists on this system.");
			System.out.println("Please re-execute this installer with the \"-force\" command line argument.");
			System.out.flush();
			System.exit(1);
		}

		getInterface26().createInstallSet(source);
		getInterface26().installSetParseMIBFile(source);
		// At least one release must have been parsed from the media, or the process exits with
		// status 1.
		if (getInterface26().installSetGetReleaseCount() < 1)
		{
			System.out.println("Error reading install media");
			System.out.flush();
			System.exit(1); // error reading install.mib
		}
		// Selects release 0, and the count and name calls below act on that selection, so only the
		// first release is ever used.
		getInterface26().installSetGetRelease(0);
		int numProds = getInterface26().installSetGetProductCountForRelease();
		if (numProds < 1)
		{
			System.out.println("Error reading product information");
			System.out.flush();
			System.exit(1); // error reading product info from install.mib
		}

		// get the name of the release
		releaseName = getInterface26().installSetGetReleaseName();

		// Normalises the target prefix before the release name is appended. Example: -tgt D:\apps
		// on Windows becomes D:\apps\, and a release named "My Release 2" gives
		// D:\apps\My_Release_2; with no -tgt on another OS the result is /usr/opt/My_Release_2.
		if (isWindows())
		{
			if (curTarget == null)
				curTarget = "C:\\MentorGraphics\\";
			else if (!curTarget.endsWith("\\") && !curTarget.endsWith("/"))
				curTarget += "\\";
		}
		else
		{
			if (curTarget == null)
				curTarget = "/usr/opt/";
			else if (!curTarget.endsWith("/"))
				curTarget += "/";
		}
		// Each whitespace character is replaced on its own, so two spaces become two underscores.
		curTarget += releaseName.replaceAll("\\s", "_");

		prodNames = new String[numProds];
		for (int i = 0; i < numProds; i++)
		{
			// Selecting product i makes the following name call read that product, so these two
			// calls must stay paired in this order.
			getInterface26().installSetGetProduct(i);
			prodNames[i] = getInterface26().installSetGetProductName();
		}

		DirectorHelper.init (true);
		// Earlier properties are wiped first, so the title and the wizard layout values below are
		// the only ones set at this point.
		DirectorHelper.clearProperties();
		DirectorHelper.setProperties(new HashMap() {{ put(DirectorHelper.PROPERTY_TITLE, title);}});
		DirectorHelper.setProperty(DirectorHelper.PROPERTY_WIZARD, "true");
		DirectorHelper.setProperty(DirectorHelper.PROPERTY_UNRESIZABLE, "true");
		DirectorHelper.setProperty(DirectorHelper.PROPERTY_FORCE_PAGE_REPACKING, "false");
		DirectorHelper.setProperty(DirectorHelper.PROPERTY_PREFERRED_WIDTH, "740");
		DirectorHelper.setProperty(DirectorHelper.PROPERTY_PREFERRED_HEIGHT, "580");
	}

	/**
	 * executes the install wizard
	 *
	 */
	private void runWizard()
	{
		// Steps 0 to 5 are welcome, EULA, target, confirmation, install and result; the loop ends
		// once the step reaches 6. Going back from step 0 gives -1, which lands in the default
		// case and exits with status 1.
		boolean finishWizard = false;
		int wizardStep = 0;
		int installStatus = 0;

		while (!finishWizard && wizardStep < 6)
		{
			switch (wizardStep)
			{
			// show the welcome screen
			case 0:
				wizardStep = nextWizardStep(wizardStep, showWelcome());
				break;

				// show the EULA
			case 1:
				wizardStep = nextWizardStep(wizardStep, showEULA());
				break;

				// select a target directory
			case 2:
				wizardStep = nextWizardStep(wizardStep, showTargetSelection());
				break;

				// show the confirmation of the settings
			case 3:
				wizardStep = nextWizardStep(wizardStep, showConfirmation());
				break;

			case 4: // install the products

				// The install step shows no dialog and always advances to 5; the stored status
				// decides which result screen follows.
				installStatus = installProducts();
				wizardStep++;
				break;

			case 5: // install results
				// 128 is what installProducts returns when the install reports complete; both the
				// cancel value 64 and the error value -1 lead to the failure screen.
				if (installStatus == 128) // install complete
					wizardStep = nextWizardStep(wizardStep, showCompletion());
				else
					wizardStep = nextWizardStep(wizardStep, showFailure());
				break;

			default:
				System.out.println("Wizard error...");
				System.exit(1); // wizard error
				break;
			}
		}
	}

	private int installProducts()
	{
		int ret = -1;

		// Source and VCO are read from the install set built in initializeInstaller before the
		// next call replaces that set.
		String source = getInterface26().installSetGetSource();
		String vco = getInterface26().installSetGetVCO();

		// Rebuilds the install set with the chosen target. The release and the products have to be
		// added after this call and before the install starts.
		getInterface26().createInstallSet(source, curTarget, vco, false, false, true);
		getInterface26().installSetAddRelease(releaseName);
		for (int i = 0; i < selectedProduct.size(); i++)
		{
			getInterface26().installSetAddProduct((String)selectedProduct.elementAt(i));
		}
		getInterface33().installSetSkipSBLF(true);
		createTargetIfNeeded(curTarget);

		// Status is checked right after createAndStartInstall returns, using the frame from
		// DirectorHelper as the argument.
		JFrame hidden = DirectorHelper.getWindow(true);
		getInterface30().createAndStartInstall(hidden);

		if (getInterface26().isInstallComplete())
			ret = 128; // install complete
		else if (getInterface26().isInstallCancelled())
			ret = 64; // install cancelled
		else
		{
			ret = -1;
			System.out.println("Error getting install status ...");
		}
		return ret;
	}

	private void runBatch()
	{
		// Uses the batch file and the silent flag from main; main has already set
		// java.awt.headless for this mode.
		getInterface31().createAndStartBatchInstall(batchFileName, isSilentMode);
		if (getInterface26().isInstallComplete())
		{
			// success
		}
		else
		{
			// failed
		}
	}
	private void showSplash(String img, final int seconds)
	{
		// The timeout is given in milliseconds as a string, so 3 seconds becomes "3000".
		DirectorHelper.showDialog(img, new HashMap() {{ put(DirectorHelper.PROPERTY_TIMEOUT, Integer.toString(seconds*1000));}});
	}

	private int showWelcome()
	{
		int ret = 0;
		// The listener is registered only while the welcome page is shown so that its hyperlink
		// handler is attached to this page; it is removed once the dialog returns.
		DirectorHelper.addPagePropertyListener(pagePropertyChangeListener);
		ret = DirectorHelper.showDialog("basic_templates/outputDialog.html",
			new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "Welcome to " + releaseName + " setup wizard");
				put("messageIcon", leftBar);
				put("messagePrompt", "This wizard will guide you through the installation of "+releaseName+".<br><br>"+
						"It is recommended that you close all other applications before starting Setup. Click Next to continue.\t\t\t\t\t\t<br><br>"+
						"WARNING: This program is protected by copyright laws and international treaties.\t\t\t\t\t\t"+
						"Unauthorized reproduction or distribution of this program, or any portion of it, may result in severe civil and criminal penalties, and will be prosecuted to the maximum extent possible under law."+
						"<br><br><a href=www.vendor.example>Vendor.example</a>");
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(68));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(4));
			}});

		DirectorHelper.removePagePropertyListener(pagePropertyChangeListener);

		return ret;
	}

	private int showEULA()
	{
		// The agreement text comes from the file named in fileReader:url. The returned code goes
		// to nextWizardStep, where 1024 asks about cancelling.
		return DirectorHelper.showDialog("basic_templates/EULADialog.html",
			new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "End User License Agreement");
				put("messageIcon", leftBar);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(3072));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(1024));
				put("fileReader:url", "HDS/images/eula.txt");
			}});
	}

	/**
	 * shows the dialog to allow the user to choose a target directory
	 *
	 * @return int
	 */
	private int showTargetSelection()
	{
		int ret = DirectorHelper.showDialog("basic_templates/inputDialog.html",
			new HashMap() {{
				put(DirectorHelper.PROPERTY_HEADER, "Target Location Selection");
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(70));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(4));
				put("messageIcon", leftBar);
				put("messagePrompt", "Please specify the target directory for the installation:");
				put("fileBrowser:visible", "true");
				put("inputText", curTarget);
			}});
		// The typed value is read back whatever button was pressed, so Back also keeps the edited
		// path.
		curTarget = DirectorHelper.getProperty("inputText");

		// Validation runs only for code 4. Empty paths and paths containing '(' , ')' or a space
		// are rejected, for example C:\Program Files\x. The dialog is then reopened recursively,
		// and the inner call's code becomes this call's result.
		if (ret == 4)
		{
			if ( curTarget == null || curTarget.length() < 1 ||
					curTarget.contains("(") || curTarget.contains(")") || curTarget.contains(" "))
			{
				showPopupDialogOK("Invalid Target Specification",
							"<HTML>Invalid target specified.<br> <br>" +
							"Please provide a valid target " +
							"location for the installation of your software.<br>" +
							"The target path cannot contain spaces or parentheses for proper operation."+"</HTML>");
				ret = showTargetSelection();
			}
			else
			{
				// A missing directory is created with all its parents on Yes, and the code stays
				// 4; No reopens the dialog.
				File f = new File(curTarget);
				if (!f.exists())
				{
					if (showPopupDialogYesNo("Directory does not exist", "The target directory does not exist.  Would you like to create it now?"))
					{
						f.mkdirs();
					}
					else
					{
						// stay on this dialog...
						ret = showTargetSelection();
					}
				}
			}
		}

		return ret;
	}

	/**
	 * user selects the products to install
	 *
	 * @return int
	 */
	private int showProducts()
	{
		int ret =
			DirectorHelper.showDialog("basic_templates/checkboxDialog.html",
			new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put("messagePrompt", "Please select the product(s) you would like to install:");
				put("messageIcon", leftBar);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(70));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(4));
				// Checkbox entries are numbered from 1, so product i is stored under
				// checkboxgroup.#(i+1); the two leading spaces pad the label.
				put("checkboxgroup.count", Integer.toString(prodNames.length));
				for (int i = 0; i < prodNames.length; i++)
				{
					put("checkboxgroup.#" + (i + 1) + ".title", "  " + prodNames[i]);
				}
			}});

		selectedProduct = new Vector<String>();
		for (int i = 0; i < prodNames.length; i++)
		{
			if (DirectorHelper.getProperty("checkboxgroup.#" +
				(i + 1) + ".checked").equalsIgnoreCase("true"))
			{
				selectedProduct.add(prodNames[i]);
			}
		}

		if (ret == 4)
		{
			// An empty selection is rejected only for code 4; other codes return even when nothing
			// is checked.
			if (selectedProduct.size() == 0)
			{
				showPopupDialogOK("No products selected", "Please select at least 1 product to install.");
				ret = showProducts();
			}
		}
		return ret;
	}

	/**
	 * shows the confirmation dialog
	 *
	 * @return int
	 */
	private int showConfirmation()
	{
		// Replaces any earlier selection with every product on the media. Vector's toString shows
		// it in brackets, for example [A, B].
		selectedProduct = new Vector<String>();
		for (int i = 0; i < prodNames.length; i++)
		{
			selectedProduct.add(prodNames[i]);
		}

		return DirectorHelper.showDialog("basic_templates/outputDialog.html",
			new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "Confirm Settings");
				// The replacement adds a space after each backslash, so C:\a\b is shown as C:\ a\
				// b.
				put("messagePrompt",
				"<b>Release to install: </b><br>"+
				"&nbsp;&nbsp;&nbsp;" + releaseName + "<br>"+
				"<br><b>Product(s) to install: </b><br>" +
				"&nbsp;&nbsp;&nbsp;" + selectedProduct + "<br>" +
				"<br><b>Install in: </b><br>" +
				"&nbsp;&nbsp;&nbsp;" + curTarget.replaceAll("\\\\", "\\\\ ") + "<br><br>");
				put("messageIcon", leftBar);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(98));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(2));
			}});
	}

	/**
	 * final dialog for the application showing install results
	 *
	 * @return int
	 */
	private int showCompletion()
	{
		// Clears the iteration-selections property before the final page is shown.
		DirectorHelper.unsetProperties(new String [] {BasicDialogsCodelet.TK_ITERATIONS_SELECTIONS});
		return DirectorHelper.showDialog("basic_templates/outputDialog.html",
				new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "Setup Completed Successfully");
				put("messagePrompt", "Setup has completed " + releaseName + " Installation.");
				put("messageIcon", leftBar);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(256));
			}});
	}

	/**
	 * shows the failure dialog screen if the installer returns anything other than successfull completion
	 *
	 * @return int
	 */
	private int showFailure()
	{
		return DirectorHelper.showDialog("basic_templates/outputDialog.html",
			new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "Setup Exiting.");
				put("messagePrompt", "Setup did not complete. " + releaseName + " was not installed.");
				put("messageIcon", leftBar);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(256));
			}});
	}

	// ----------------------------------------------------------------------------------
	// Helper function to show a popup dialog
	// ----------------------------------------------------------------------------------
	private boolean showPopupDialogYesNo(String title, String output)
	{
		// The popup is parented to the current wizard window; when getWindow returns null,
		// JOptionPane falls back to its default frame.
		Window myWin = getWindow();
		int result = JOptionPane.showConfirmDialog(myWin, output, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (result == JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}

	private boolean showPopupDialogOK(String title, String output)
	{
		Window myWin = getWindow();
		// Shown as an error message and always returns true.
		JOptionPane.showMessageDialog(myWin, output, title, JOptionPane.ERROR_MESSAGE);
		return true;
	}

	// ----------------------------------------------------------------------------------
	// if the user cancels, exit the wizard...
	// ----------------------------------------------------------------------------------
	private void cancelSelected()
	{
		// Only Yes exits, with status 0. On No this returns, and nextWizardStep leaves the step
		// unchanged, so the same page is shown again.
		if (showPopupDialogYesNo("Cancelling the Setup Process", "Are you sure you want to cancel the setup process?"))
			System.exit(0);
	}

	// maps the button code returned by a dialog to the next wizard step
	private int nextWizardStep(int wizardStep, int whichButton)
	{
		// Code 2 moves back and 16 stays on the page. 64 and 1024 ask about cancelling and stay if
		// that is declined. 4, 32, 128, 256, 2048 and any unlisted code advance, so 256 on step 5
		// gives 6 and ends the wizard loop.
		switch (whichButton)
		{
		default:
			wizardStep++;
			break;

		case 64:
		case 1024:
			cancelSelected ();
			break;

		case 2:
			wizardStep--;
			break;

		case 16:
			// stay on the current step
			break;

		case 4:
		case 32:
		case 128:
		case 256:
		case 2048:
			wizardStep++;
			break;
		}
		return wizardStep;
	}

	// ----------------------------------------------------------------------------------
	// get the window which is the dialog with focus
	// ----------------------------------------------------------------------------------
	private Window getWindow()
	{
		Window parent = null;
		try
		{
			// Finds the page through the view of element messageIcon, falling back to fileReader;
			// the method returns null when neither exists.
			View v = DirectorHelper.getView("messageIcon");
			if (v == null)
			{
				v = DirectorHelper.getView("fileReader");
			}
			if (v == null)
			{
				return null;
			}
			Container c = v.getContainer();
			parent = SwingUtilities.getWindowAncestor(c);
		}
		catch(Exception e)
		{
			// Errors are handed to interceptError, and its own failures are swallowed, so the
			// method then returns null.
			try
			{
				DirectorHelper.interceptError(e);
			}
			catch(Throwable tt)
			{}
		}
		return parent;
	}

	/**
	 * On every page property change it queues work on the Swing event thread that adds a hyperlink
	 * listener to the messageIcon text pane. Each change event adds one more listener, and
	 * activated links pass their href text to displayDocument.
	 */
	private static PropertyChangeListener pagePropertyChangeListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent e1)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					//get the jtextpane
					View view = DirectorHelper.getView("messageIcon");
					if (view != null)
					{
						Container c = view.getContainer();
						if (c instanceof JTextPane)
						{
							JTextPane pane = (JTextPane) c;
							pane.addHyperlinkListener(
								new HyperlinkListener()
								{
									public void hyperlinkUpdate(HyperlinkEvent e)
									{
										if (e.getEventType() ==	HyperlinkEvent.EventType.ACTIVATED)
										{
											displayDocument(e.getDescription());
										}
									}
								});
						}
					}
				}
			});
		}
	};

	private void createTargetIfNeeded(String path)
	{
		File f = new File(path);
		if (f.exists())
		{
			if (f.isDirectory())
			{
			}
			else
			{
			}
		}
		else
		{
			if (f.mkdirs()) // must create needed directories
			{
			}
			else
			{
			}
		}
	}

	// NOTE: arguments must be passed as seperate args in the array. The OS will properly treat them as quoted parms.
	private String execute(String []programAndParms, boolean waitForResult)
	{
		String result = null;

		try
		{
			Process currentProcess = Runtime.getRuntime().exec(programAndParms);

			if (waitForResult)
			{
				// this call is blocking
				currentProcess.waitFor();

				// Obtain the input stream
				BufferedReader inBuffer =
					new BufferedReader(new InputStreamReader(currentProcess.getInputStream()));

				try
				{
					result = inBuffer.readLine();
				}
				finally
				{
					inBuffer.close();
				}
			}
		}
		catch (Throwable e)
		{
			try
			{
				DirectorHelper.interceptError(e);
			}
			catch(Throwable tt)
			{}
		}
		return result;
	}

	private String execute(String programAndParms, boolean waitForResult)
	{
		// The whole string becomes the single array element, so it is treated as the program name
		// and is not split into arguments.
		return execute(new String[] {programAndParms}, waitForResult);
	}

	private String getBase()
	{
		String progLocation = "";
		// The base is the parent of the directory holding installData.xml.gz on the system
		// classpath, or "." when that resource is missing.
		URL myInstallUrl = ClassLoader.getSystemResource("installData.xml.gz");
		if (myInstallUrl == null)
		{
			progLocation = new File(".").toString();
		}
		else
		{
			try
			{
				URL url = new URL(myInstallUrl, "../");
				// %20 becomes a space, and on Windows leading slashes are stripped, so /C:/inst/
				// becomes C:/inst/.
				progLocation = url.getFile().replaceAll("%20", " ");
				while(progLocation.length() > 0 && progLocation.charAt(0) == '/' && isWindows() )
					progLocation = progLocation.substring(1);
			}
			catch(Exception e)
			{
				DirectorHelper.handleError(e);
			}
		}
		return progLocation;
	}

	private String getTmpFolder()
	{
		// When MG_INSTALL_PID is unset the path ends in /tmp/ with no process folder.
		String processID = System.getenv("MG_INSTALL_PID");
		processID = (processID == null) ? "" : processID;
		return getBase() + "/tmp/" + processID;
	}

	private static void displayDocument(String url)
	{
		try
		{
			// Hands the link text to cmd.exe /c start; an IOException is printed and passed to
			// handleError.
			Runtime.getRuntime().exec (
			   new String[] {"cmd.exe", "/c", "start", url});
		}
		catch (IOException e)
		{
			System.out.println ("Error executing hyperlink...");
			DirectorHelper.handleError(e);
		}
	}

	private boolean isWindows()
	{
		String os = System.getProperty("os.name");
		// Case-sensitive substring test on the os.name property.
		return (os.indexOf("Windows") > -1);
	}

	public static String nativePath(String path)
	{
		if (path == null)
			return null;
		else
			return path.replace ((File.separatorChar == '/') ? '\\' : '/', File.separatorChar);
	}

	/**
	 * main function
	 *
	 * @param args
	 */
	public static void main(String[] args)
	{
		String source = null;
		boolean sourceOK = false;

		int iMax = args.length;
		// Every option test runs on each pass, even after ++i has consumed a value. So with "-src
		// -batch x" the source becomes "-batch", and then the same pass also reads x as the batch
		// file. A repeated option keeps its last value.
		for (int i = 0; i < iMax; i++)
		{
			// -src and -batch, like -tgt, are honoured only when a value follows them.
			if ( args[i].compareToIgnoreCase("-src") == 0 && (i < iMax-1) )
			{
				source = args[++i];
				sourceOK = true;
			}

			if ( args[i].compareToIgnoreCase("-batch") == 0 && (i < iMax-1) )
			{
				batchFileName = args[++i];
				isBatchMode = true;
				// Set before any AWT class is used, so batch mode runs without a display.
				System.setProperty("java.awt.headless", "true");
			}

			if (args[i].compareToIgnoreCase("-silent") == 0)
			{
				isSilentMode = true;
			}

			if ( args[i].compareToIgnoreCase("-tgt") == 0 && (i < iMax-1) )
			{
				curTarget = args[++i];
			}
		}

		// Without a -src value nothing is installed. Either way the process exits with status 0
		// after the constructor returns.
		if (sourceOK)
		{
			new MSI_Director(source);
		}
		else
		{
			System.out.println("Error initializing installer");
			System.out.flush();
		}
		System.exit(0);
	}
}
