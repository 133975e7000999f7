// Stand-in for the install toolkit's dialog engine, written from the director's calls alone. It keeps one
// store of string properties and shows each page in one wizard window: an HTML template filled from the
// properties, with the buttons that the page asks for.
package com.mentor.install.toolkit.customdialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class DirectorHelper
{
	public static final String PROPERTY_TITLE = "title";
	public static final String PROPERTY_HEADER = "header";
	public static final String PROPERTY_WIZARD = "wizard";
	public static final String PROPERTY_UNRESIZABLE = "unresizable";
	public static final String PROPERTY_FORCE_PAGE_REPACKING = "forcePageRepacking";
	public static final String PROPERTY_PREFERRED_WIDTH = "preferredWidth";
	public static final String PROPERTY_PREFERRED_HEIGHT = "preferredHeight";
	public static final String PROPERTY_TIMEOUT = "timeout";
	public static final String PROPERTY_BTN_SET = "buttonSet";
	public static final String PROPERTY_BTN_SET_FOCUS = "buttonSetFocus";

	// the buttons, in the order they stand on a page, and the codes showDialog returns for them
	private static final int[] BUTTON_CODES = {2, 4, 32, 2048, 1024, 64, 256};
	private static final String[] BUTTON_LABELS = {"Back", "Next", "Install", "Accept", "Decline", "Cancel", "Finish"};
	private static final int CANCEL = 64;

	// "${key}" is the property's value, a class-path resource's URL where it names one; "@{key}" is the
	// text of the resource that the property names
	private static final Pattern PLACEHOLDER = Pattern.compile("([$@])\\{([^}]+)}");

	private static final Map<String, String> properties = new HashMap<String, String>();
	private static final PropertyChangeSupport pageListeners = new PropertyChangeSupport(DirectorHelper.class);
	private static final LinkedBlockingQueue<Integer> pressed = new LinkedBlockingQueue<Integer>();
	private static JFrame window = null;
	private static JTextPane page = null;

	public static void init(boolean wizard)
	{
		// windows are made when the first page shows, so batch mode stays headless
	}

	public static void clearProperties()
	{
		properties.clear();
	}

	public static void setProperties(Map map)
	{
		properties.putAll(map);
	}

	public static void setProperty(String key, String value)
	{
		properties.put(key, value);
	}

	public static String getProperty(String key)
	{
		return properties.get(key);
	}

	public static void unsetProperties(String[] keys)
	{
		for (String key : keys)
			properties.remove(key);
	}

	public static void addPagePropertyListener(PropertyChangeListener listener)
	{
		pageListeners.addPropertyChangeListener(listener);
	}

	public static void removePagePropertyListener(PropertyChangeListener listener)
	{
		pageListeners.removePropertyChangeListener(listener);
	}

	/**
	 * shows a page and waits for a button, closing the window or the timeout
	 *
	 * @param name a template under templates/, or an image shown alone
	 * @param map properties of this page alone, over the store's
	 * @return the pressed button's code; 64 when the window was closed, 0 when the time ran out
	 */
	public static int showDialog(final String name, Map map)
	{
		final Map<String, String> pageProperties = new HashMap<String, String>(properties);
		pageProperties.putAll(map);
		pressed.clear();
		onEventThread(() -> showPage(name, pageProperties));
		pageListeners.firePropertyChange("page", null, name);

		Integer button = null;
		try
		{
			String timeout = pageProperties.get(PROPERTY_TIMEOUT);
			button = (timeout == null) ? pressed.take() : pressed.poll(Long.parseLong(timeout), TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			handleError(e);
		}
		onEventThread(DirectorHelper::storeFields);
		return (button == null) ? 0 : button;
	}

	/**
	 * @return the view of the shown page's element with this id, or null
	 */
	public static View getView(final String id)
	{
		final View[] found = new View[1];
		onEventThread(() ->
		{
			Element element = (page == null) ? null : ((HTMLDocument)page.getDocument()).getElement(id);
			if (element != null)
				found[0] = findView(page.getUI().getRootView(page), element);
		});
		return found[0];
	}

	/**
	 * @return the wizard's window, hidden when asked
	 */
	public static JFrame getWindow(final boolean hidden)
	{
		if (hidden && window != null)
			onEventThread(() -> window.setVisible(false));
		return window;
	}

	public static void interceptError(Throwable e)
	{
		e.printStackTrace();
	}

	public static void handleError(Throwable e)
	{
		e.printStackTrace();
	}

	private static void showPage(String name, Map<String, String> pageProperties)
	{
		if (window == null)
		{
			window = new JFrame();
			window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			window.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					pressed.offer(CANCEL);
				}
			});
		}
		window.setTitle(pageProperties.get(PROPERTY_TITLE));
		window.setResizable(!"true".equals(pageProperties.get(PROPERTY_UNRESIZABLE)));
		window.setSize(Integer.parseInt(pageProperties.get(PROPERTY_PREFERRED_WIDTH)),
			Integer.parseInt(pageProperties.get(PROPERTY_PREFERRED_HEIGHT)));

		JPanel content = new JPanel(new BorderLayout());
		JButton focus = null;
		if (name.endsWith(".html"))
		{
			page = new JTextPane();
			page.setContentType("text/html");
			page.setEditable(false);
			page.setText(fill(readText(resource("com/mentor/install/toolkit/customdialogs/templates/" + name)), pageProperties));
			content.add(new JScrollPane(page));

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			int buttonSet = Integer.parseInt(pageProperties.get(PROPERTY_BTN_SET));
			for (int i = 0; i < BUTTON_CODES.length; i++)
			{
				if ((buttonSet & BUTTON_CODES[i]) != 0)
				{
					final int code = BUTTON_CODES[i];
					JButton button = new JButton(BUTTON_LABELS[i]);
					button.addActionListener(e -> pressed.offer(code));
					buttons.add(button);
					if (Integer.toString(code).equals(pageProperties.get(PROPERTY_BTN_SET_FOCUS)))
						focus = button;
				}
			}
			content.add(buttons, BorderLayout.SOUTH);
		}
		else
		{
			page = null;
			content.add(new JLabel(new ImageIcon(resource(name))));
		}
		window.setContentPane(content);
		window.setVisible(true);
		window.validate();
		if (focus != null)
			focus.requestFocusInWindow();
	}

	// writes each text field of the shown page into the store under its name
	private static void storeFields()
	{
		if (page == null)
			return;
		ElementIterator elements = new ElementIterator(page.getDocument());
		for (Element element = elements.first(); element != null; element = elements.next())
		{
			AttributeSet attributes = element.getAttributes();
			Object model = attributes.getAttribute(StyleConstants.ModelAttribute);
			if (model instanceof Document)
			{
				Document field = (Document)model;
				try
				{
					properties.put((String)attributes.getAttribute(HTML.Attribute.NAME), field.getText(0, field.getLength()));
				}
				catch (BadLocationException e)
				{
					handleError(e);
				}
			}
		}
	}

	private static String fill(String template, Map<String, String> pageProperties)
	{
		Matcher placeholders = PLACEHOLDER.matcher(template);
		return placeholders.replaceAll(match ->
		{
			String value = pageProperties.getOrDefault(match.group(2), "");
			URL url = value.isEmpty() ? null : resource(value);
			if (url != null)
				value = match.group(1).equals("$") ? url.toString()
					: readText(url).replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>");
			return Matcher.quoteReplacement(value);
		});
	}

	private static View findView(View view, Element element)
	{
		if (view.getElement() == element)
			return view;
		for (int i = 0; i < view.getViewCount(); i++)
		{
			View found = findView(view.getView(i), element);
			if (found != null)
				return found;
		}
		return null;
	}

	private static URL resource(String name)
	{
		return DirectorHelper.class.getClassLoader().getResource(name);
	}

	private static String readText(URL url)
	{
		try (InputStream in = url.openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			handleError(e);
			return "";
		}
	}

	private static void onEventThread(Runnable task)
	{
		try
		{
			if (SwingUtilities.isEventDispatchThread())
				task.run();
			else
				SwingUtilities.invokeAndWait(task);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
}
