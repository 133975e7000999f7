/*
 * Tests MSI_Director in two ways: wizard tests build it on a daemon thread and drive its Swing
 * windows from the test thread, while batch and start-up tests run it as a separate JVM and
 * compare what it prints plus its exit status. For the wizard, the test polls the event thread
 * until a new JTextPane shows, keeps it in `shown`, and presses buttons by label in that pane's
 * window. Every click that changes the page must be followed by page(), because click, field and
 * answer all start their search from `shown`. installAndFinish ends each wizard test by waiting
 * for the wizard thread to end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MSI_DirectorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by startWizard and joined by installAndFinish; it is a daemon so that a stuck wizard
	 * cannot keep the test JVM alive.
	 */
	private Thread wizard = null;
	private JTextPane shown = null; // the wizard page the test works on

	@Test
	public void wizardInstallsEveryProduct() throws Exception
	{
		String target = folder.getRoot() + "/installed";
		assertTrue(startWizard(media("Tool A", "Tool B")).contains("Welcome to Test Release setup wizard"));
		String confirmation = toConfirmation(target);
		// The confirmation page must list both products in media order and repeat the typed
		// target.
		assertTrue(confirmation.contains("[Tool A, Tool B]"));
		assertTrue(confirmation.contains(target));
		assertTrue(installAndFinish().contains("Setup Completed Successfully"));
		assertInstalled(target, "Tool A", "Tool B");
	}

	@Test
	public void targetPageChecksTheTargetAndBackKeepsIt() throws Exception
	{
		startWizard(media("Tool A"));
		click("Next");
		// Refreshes `shown` to the license page so that the Accept lookup searches the current
		// window.
		page();
		click("Accept");
		page();
		// A target containing a space is rejected with a popup, and after OK the target page is
		// shown again as a new pane, which the next page() waits for.
		type(folder.getRoot() + "/with space");
		click("Next");
		answer("Invalid Target Specification", "OK");

		String missing = folder.getRoot() + "/new/target";
		page();
		type(missing);
		click("Next");
		// Answering No must leave the folder uncreated and re-show the target page.
		answer("Directory does not exist", "No");
		page();
		assertFalse(new File(missing).exists());

		// Going Back, then Declining and refusing to cancel, returns to the license page; the
		// target field must still hold the earlier text.
		click("Back");
		assertTrue(page().contains("By clicking Accept"));
		click("Decline");
		answer("Cancelling the Setup Process", "No");
		page();
		click("Accept");
		page();
		assertEquals(missing, field().getText());
		click("Next");
		answer("Directory does not exist", "Yes");
		assertTrue(page().contains("Confirm Settings"));
		assertTrue(new File(missing).isDirectory());
		installAndFinish();
	}

	@Test
	public void missingProductFolderEndsOnTheFailurePage() throws Exception
	{
		String mib = media("Tool A", "Tool B");
		// The file goes first because Files.delete fails on a non-empty folder; without the Tool B
		// folder the install fails and Finish shows the exit page.
		Files.delete(Paths.get(folder.getRoot() + "/media/Tool B/file.txt"));
		Files.delete(Paths.get(folder.getRoot() + "/media/Tool B"));
		startWizard(mib);
		toConfirmation(folder.getRoot() + "/installed");
		assertTrue(installAndFinish().contains("Setup Exiting."));
	}

	@Test
	public void welcomeLinkOpensTheVendorPage() throws Exception
	{
		// cmd.exe is stubs/bin/cmd.exe, and BROWSER is touch (see pom.xml)
		File opened = new File("www.vendor.example");
		// Removes a file left by an earlier run, so that only this click can satisfy the wait
		// below.
		opened.delete();
		startWizard(media("Tool A"));
		// A final copy for the lambdas, since `shown` moves on to later pages.
		final JTextPane welcome = shown;
		// The click is only sent once the welcome pane has a hyperlink listener to receive it.
		await(() -> welcome.getHyperlinkListeners().length > 0 ? welcome : null);
		onEventThread(() ->
		{
			Document text = welcome.getDocument();
			// Offset +2 lands inside the link text; the centre of that character's rectangle
			// becomes the click point.
			Rectangle2D link = welcome.modelToView2D(text.getText(0, text.getLength()).indexOf("Vendor.example") + 2);
			welcome.dispatchEvent(new MouseEvent(welcome, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				(int)link.getCenterX(), (int)link.getCenterY(), 1, false, MouseEvent.BUTTON1));
			return null;
		});
		await(() -> opened.exists() ? opened : null);
		// The wizard is run to the end so that its thread stops before the next test.
		toConfirmation(folder.getRoot() + "/installed");
		installAndFinish();
	}

	@Test
	public void batchInstallsTheNamedProducts() throws Exception
	{
		String mib = media("Tool A", "Tool B");
		String target = folder.getRoot() + "/batch";
		File batch = folder.newFile("batch.txt");
		Files.writeString(batch.toPath(), "target " + target + "\nproduct Tool A\nproduct Tool B\n");
		// Each product prints one line, and run appends the exit status.
		assertEquals("Installed Tool A\nInstalled Tool B\nexit 0", run("-src", mib, "-batch", batch.getPath()));
		assertInstalled(target, "Tool A", "Tool B");
		// With -silent nothing is printed, only the status.
		assertEquals("exit 0", run("-src", mib, "-batch", batch.getPath(), "-silent"));
	}

	@Test
	public void startUpChecksEndTheProgram() throws Exception
	{
		// No arguments, or -src with no value, ends with status 0; unreadable media or media
		// without a product ends with 1.
		assertEquals("Error initializing installer\nexit 0", run());
		assertEquals("Error initializing installer\nexit 0", run("-batch", "batch.txt", "-src"));
		assertEquals("Error reading install media\nexit 1", run("-src", folder.getRoot() + "/none/install.mib"));
		File noProduct = folder.newFile("install.mib");
		Files.writeString(noProduct.toPath(), "release Empty Release\n");
		assertEquals("Error reading product information\nexit 1", run("-src", noProduct.getPath()));
	}

	@Test
	public void nativePathTurnsTheOtherSeparators()
	{
		// The separator that is not native, e.g. '\\' when File.separatorChar is '/'.
		char other = (File.separatorChar == '/') ? '\\' : '/';
		assertEquals("dir" + File.separator + "file", MSI_Director.nativePath("dir" + other + "file"));
		assertNull(MSI_Director.nativePath(null));
	}

	// writes install.mib with release "Test Release" and these products, each a folder holding file.txt
	private String media(String... products) throws Exception
	{
		// newFolder throws if "media" already exists, so each test can build media only once.
		File media = folder.newFolder("media");
		String mib = "release Test Release\n";
		for (String product : products)
		{
			mib += "product " + product + "\n";
			new File(media, product).mkdir();
			Files.writeString(Paths.get(media.getPath(), product, "file.txt"), product);
		}
		Files.writeString(Paths.get(media.getPath(), "install.mib"), mib);
		return media + "/install.mib";
	}

	private void assertInstalled(String target, String... products) throws Exception
	{
		// media wrote each product's name as its file.txt content, so a match shows the right file
		// was copied.
		for (String product : products)
			assertEquals(product, Files.readString(Paths.get(target, product, "file.txt")));
	}

	// runs the program in a process of its own; returns what it printed, then its exit status
	private String run(String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), "MSI_Director"));
		command.addAll(Arrays.asList(args));
		// Merging stderr puts error messages into the text; all output is read before waitFor so
		// the child cannot block on a full pipe.
		Process program = new ProcessBuilder(command).redirectErrorStream(true).start();
		String printed = new String(program.getInputStream().readAllBytes());
		return printed + "exit " + program.waitFor();
	}

	// starts the wizard as main does and returns the text of the welcome page, once the splash is gone
	private String startWizard(String mib) throws Exception
	{
		// Windows from earlier tests stay in this JVM, so their last pane is recorded and page()
		// waits for a different one.
		shown = onEventThread(MSI_DirectorTest::shownPane); // the page a wizard before this one ended on
		wizard = new Thread(() -> new MSI_Director(mib));
		wizard.setDaemon(true);
		wizard.start();
		return page();
	}

	// from the welcome page: Next, Accept, the target (an existing folder, or Yes to create it), Next
	private String toConfirmation(String target) throws Exception
	{
		click("Next");
		assertTrue(page().contains("By clicking Accept"));
		click("Accept");
		page();
		type(target);
		click("Next");
		// An existing target raises no popup.
		if (!new File(target).exists())
			answer("Directory does not exist", "Yes");
		return page();
	}

	// Install on the confirmation page, then Finish; returns the text of the result page
	private String installAndFinish() throws Exception
	{
		click("Install");
		String result = page();
		click("Finish");
		// Waits up to 10 seconds, then fails if the wizard thread is still running.
		wizard.join(10000);
		assertFalse(wizard.isAlive());
		return result;
	}

	// waits for the next page and returns its text
	private String page() throws Exception
	{
		shown = await(() ->
		{
			JTextPane pane = shownPane();
			// Compared by identity; null while no pane or only the old one shows, so await keeps
			// polling.
			return (pane != shown) ? pane : null;
		});
		return onEventThread(() -> shown.getDocument().getText(0, shown.getDocument().getLength()));
	}

	private static JTextPane shownPane()
	{
		for (Window window : Window.getWindows())
		{
			// The first showing text pane of any window counts as the current page.
			JTextPane pane = find(window, JTextPane.class, null);
			if (pane != null)
				return pane;
		}
		return null;
	}

	private JTextField field() throws Exception
	{
		// Form fields of the HTML page are child components of the pane, so the search starts from
		// it.
		return onEventThread(() -> find(shown, JTextField.class, null));
	}

	private void type(String text) throws Exception
	{
		JTextField field = field();
		onEventThread(() ->
		{
			field.setText(text);
			return null;
		});
	}

	private void click(String label) throws Exception
	{
		onEventThread(() ->
		{
			// Searches the whole wizard window, where the buttons sit outside the pane; a missing
			// button throws.
			find(SwingUtilities.getWindowAncestor(shown), JButton.class, label).doClick();
			return null;
		});
	}

	// presses a button of the popup with this title, which must belong to the wizard's window
	private void answer(String title, String label) throws Exception
	{
		JDialog popup = await(() ->
		{
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog)window).getTitle()))
					return (JDialog)window;
			}
			return null;
		});
		// A popup owned by another window would fail here even if its title matches.
		assertSame(SwingUtilities.getWindowAncestor(shown), popup.getOwner());
		onEventThread(() ->
		{
			find(popup, JButton.class, label).doClick();
			return null;
		});
	}

	private static <T extends Component> T find(Container root, Class<T> type, String label)
	{
		for (Component component : root.getComponents())
		{
			// The AbstractButton cast is only reached when a label is given, so labelled searches
			// must ask for a button type.
			if (type.isInstance(component) && component.isShowing()
				&& (label == null || label.equals(((AbstractButton)component).getText())))
				return type.cast(component);
			// Depth-first, so the first match in component order wins.
			if (component instanceof Container)
			{
				T found = find((Container)component, type, label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	// asks the event thread until the answer is not null, for 20 seconds at the most
	private static <T> T await(Callable<T> probe) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			// An exception thrown by the probe ends the wait at once instead of being retried.
			T found = onEventThread(probe);
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting");
	}

	private static <T> T onEventThread(Callable<T> task) throws Exception
	{
		FutureTask<T> future = new FutureTask<T>(task);
		// invokeAndWait throws when called on the event thread itself; future.get rethrows a
		// task's exception wrapped in an ExecutionException.
		SwingUtilities.invokeAndWait(future);
		return future.get();
	}
}
