package net.mirovik.xrd.mod.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the main window through its main and works it the way a user does: menus, buttons, file
 * choosers and message boxes, all on the event thread.
 */
public class MainWindowDriver {

	public JFrame frame;

	public static MainWindowDriver start() throws Exception {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		SybillaManual.main(new String[0]);
		MainWindowDriver driver = new MainWindowDriver();
		driver.click(driver.window("Copyright notice"), "continue");
		driver.frame = (JFrame) driver.window("Sybilla");
		return driver;
	}

	/** Clicks the main menu item with this text, after the earlier events are done. */
	public void menu(final String sText) throws Exception {
		idle();
		final AbstractButton item = waitFor(new Callable<AbstractButton>() {
			public AbstractButton call() {
				for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
					JMenu menu = frame.getJMenuBar().getMenu(i);
					for (Component component : menu.getMenuComponents()) {
						if (component instanceof AbstractButton && sText.equals(((AbstractButton) component).getText())
								&& component.isVisible()) {
							return (AbstractButton) component;
						}
					}
				}
				return null;
			}
		});
		later(item);
	}

	public boolean menuEnabled(final String sText) throws Exception {
		if (!SwingUtilities.isEventDispatchThread()) {
			idle();
		}
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			for (Component component : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (component instanceof AbstractButton && sText.equals(((AbstractButton) component).getText())) {
					return component.isEnabled();
				}
			}
		}
		throw new IllegalArgumentException("no menu item " + sText);
	}

	/** Waits for a showing window with this title. */
	public Window window(final String sTitle) throws Exception {
		return waitFor(new Callable<Window>() {
			public Window call() {
				for (Window window : Window.getWindows()) {
					String sWindowTitle = (window instanceof JDialog) ? ((JDialog) window).getTitle()
							: (window instanceof JFrame) ? ((JFrame) window).getTitle() : null;
					if (window.isShowing() && sTitle.equals(sWindowTitle)) {
						return window;
					}
				}
				return null;
			}
		});
	}

	/** Clicks the enabled button with this text in the container. */
	public void click(final Container root, final String sText) throws Exception {
		later(waitFor(new Callable<AbstractButton>() {
			public AbstractButton call() {
				AbstractButton button = find(root, AbstractButton.class, sText, 0);
				return (button != null && button.isEnabled()) ? button : null;
			}
		}));
	}

	/** Clicks the n-th (from 0) button with this text in the container. */
	public void click(Container root, String sText, int iNth) throws Exception {
		later(find(root, AbstractButton.class, sText, iNth));
	}

	public void type(Container root, int iNth, String sText) throws Exception {
		final JTextComponent field = find(root, JTextComponent.class, null, iNth);
		final String sValue = sText;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(sValue);
			}
		});
	}

	/** Waits for a message box, returns its text and closes it. */
	public String message() throws Exception {
		final JOptionPane pane = waitFor(new Callable<JOptionPane>() {
			public JOptionPane call() {
				for (Window window : Window.getWindows()) {
					JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class, null, 0) : null;
					if (pane != null) {
						return pane;
					}
				}
				return null;
			}
		});
		String sMessage = String.valueOf(pane.getMessage());
		click(pane, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pane.isShowing() ? null : Boolean.TRUE;
			}
		});
		return sMessage;
	}

	/** Waits for a file chooser, picks the file and approves it. */
	public void choose(final File file) throws Exception {
		final JFileChooser chooser = waitFor(new Callable<JFileChooser>() {
			public JFileChooser call() {
				for (Window window : Window.getWindows()) {
					JFileChooser chooser = window.isShowing() ? find(window, JFileChooser.class, null, 0) : null;
					if (chooser != null) {
						return chooser;
					}
				}
				return null;
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	public void open(File file) throws Exception {
		menu("open pattern...");
		choose(file);
		idle();
	}

	/**
	 * Chooses I/S gly IS phases of these reichweiten, or for "HIS/HIV" that phase as the dialog
	 * presets it, and waits for their fit.
	 */
	public void choosePhases(String... asReichweite) throws Exception {
		menu("choose phases...");
		Window dialog = window("select phases");
		final JList chosen = find(dialog, JList.class, null, 0);
		for (int i = 0; i < asReichweite.length; i++) {
			if (asReichweite[i].equals("HIS/HIV")) {
				click(dialog, "HIS/HIV");
			} else {
				click(dialog, "I/S");
				click(dialog, "gly");
				click(dialog, "IS");
				click(dialog, asReichweite[i]);
			}
			click(dialog, "add");
			final int iChosen = i + 1;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return chosen.getModel().getSize() == iChosen;
				}
			});
		}
		click(dialog, "accept");
		waitForCalculation();
	}

	/** Waits until the menus are free again with phases loaded. */
	public void waitForCalculation() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return menuEnabled("genes...");
			}
		});
	}

	public SybillaDrawXRDJPanel plot() {
		return find(frame, SybillaDrawXRDJPanel.class, null, 0);
	}

	/** The text of the misfit line below the plot. */
	public String misfit() {
		return find(frame.getContentPane(), JLabel.class, null, 0).getText();
	}

	public void close() {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	/** Waits until the event queue has handled everything posted so far. */
	public static void idle() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Calls until the answer is neither null nor false, for up to two minutes. */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 1200; i++) {
			final Object[] aResult = new Object[1];
			final Callable<T> test = condition;
			final Exception[] aError = new Exception[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						aResult[0] = test.call();
					} catch (Exception e) {
						aError[0] = e;
					}
				}
			});
			if (aError[0] != null) {
				throw aError[0];
			}
			if (aResult[0] != null && !Boolean.FALSE.equals(aResult[0])) {
				@SuppressWarnings("unchecked")
				T result = (T) aResult[0];
				return result;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + condition);
	}

	/** The n-th showing component of this type, with this text when text is not null. */
	public static <T extends Component> T find(Container root, Class<T> type, String sText, int iNth) {
		int[] aiCount = { iNth };
		return type.cast(find(root, type, sText, aiCount));
	}

	private static Component find(Container root, Class<?> type, String sText, int[] aiCount) {
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && component.isShowing()
					&& (sText == null || sText.equals(textOf(component))) && aiCount[0]-- == 0) {
				return component;
			}
			if (component instanceof Container) {
				Component found = find((Container) component, type, sText, aiCount);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Component component) {
		return (component instanceof AbstractButton) ? ((AbstractButton) component).getText()
				: (component instanceof JLabel) ? ((JLabel) component).getText() : null;
	}

	private static void later(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick(0);
			}
		});
	}
}
