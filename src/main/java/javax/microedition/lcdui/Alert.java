package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.Util;

import java.util.Vector;

/**
 * A screen which contains some text, an image and is associated with a
 * timeout.
 */
public class Alert extends Screen {

	/**
	 * A special timeout indicating that the <code>Alert</code> should remain
	 * visible until the user dismisses it.
	 * 
	 * @see #setTimeout(int);
	 */
	public static final int FOREVER = -2;

	private static final int DEFAULT_TIMEOUT = FOREVER;
	private Image fImage;
	private Image fSnapshot;
	private String fText;
	private AlertType fType;
	/**
	 * Shared by every alert. It returns to the previous displayable and cancels the alarm, so a
	 * null listener still dismisses the alert.
	 */
	private static CommandListener gDefaultListener = new DefaultCommandListener(); 
	private int fTimeout;
	private Alarm fAlarm;
	private Vector fItems;
	private ImageItem fImageItem;
	private StringItem fStringItem;
	private Gauge fIndicator;
	private int fIndicatorPosition;
	private boolean fCommandModal;
	private boolean fHasDismissCommand; //need to manage this a little specially
	
	/**
	 * A predefined command with a type of <code>Command.SCREEN</code>.
	 */
	public static final Command DISMISS_COMMAND = new Command(MidpMsg.getString("Alert.DismissCommand"), //$NON-NLS-1$
 Command.SCREEN, 0);

	/**
	 * Constructs a new Alert with the given title string.  This entry point is
	 * primarily intended for the use of subclasses of Alert that override
	 * user interface methods.
	 * 
	 * @param title
	 *            the title of the alert
	 */
	public Alert(String title) {
		this(title, null, null, null);
	}
	
	/**
	 * Constructs a new Alert with the given title string, content string,
	 * image, and alert type.
	 * 
	 * @param title
	 *            the title of the alert
	 * @param text
	 *            the text of the alert
	 * @param image
	 *            the image of the alert
	 * @param type
	 *            the type of the alert
	 */
	public Alert(String title, String text, Image image, AlertType type) {
		super(title == null ? "" : title); //$NON-NLS-1$
		fImage = image;
		fText = enforceStringBounds(text);
		fType = type;
		fIndicator = null;
		fItems = new Vector();
		if (image != null && image.isMutable()) {
			// A mutable image is copied, so later drawing into the caller's image does not change
			// what the alert shows. The alert owns the snapshot.
			fSnapshot = Image.createImage(image);
			fImageItem = new ImageItem(null, fSnapshot, Item.LAYOUT_DEFAULT, null);
		} else {
			fImageItem = new ImageItem(null, image, Item.LAYOUT_DEFAULT, null);
		}
		fImageItem.setLayout(Item.LAYOUT_CENTER);
		fStringItem = new StringItem(null, fText);
		fStringItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_BEFORE);

		// The fixed layout is spacer, image, spacer, text, spacer, so the indicator slot is always
		// index 5.
		fItems.addElement(new Spacer(getWidth()-2, 10));
		fItems.addElement(fImageItem);
		fItems.addElement(new Spacer(getWidth()-2, 10));
		fItems.addElement(fStringItem);
		fItems.addElement(new Spacer(getWidth()-2, 10));
		fIndicatorPosition = fItems.size(); 
		// Calls the superclass directly because the override ignores DISMISS_COMMAND.
		super.addCommand(DISMISS_COMMAND);
		setCommandListener(gDefaultListener);
		setTimeout(DEFAULT_TIMEOUT);
		fHasDismissCommand = true;
	}
		
	/**
	 * Adds a command to the Alert, removing the implicit
	 * dismiss command.
	 */
	public void addCommand(Command command){
		if (command == null) throw new NullPointerException();
		if (command == Alert.DISMISS_COMMAND) return;
		// The first application command replaces the implicit dismiss command.
		if (fHasDismissCommand){
			fHasDismissCommand = false;
			super.removeCommand(DISMISS_COMMAND);
		}
		super.addCommand(command);
		// With two or more commands a timeout cannot choose one, so the alert becomes command
		// modal and any running alarm is cancelled.
		if (numApplicationCommands() == 2){ //with several user-added commands this is now modal
			fCommandModal = true;
			cancelAlarm();
		}
	}
	
	private void cancelAlarm(){
		if (fAlarm != null ){
			fAlarm.cancel();
		}
	}
	/**
	 * Returns the default timeout as the <code>int</code> value -2.
	 * 
	 * @return int the default timeout
	 */
	public int getDefaultTimeout() {
		return Alert.DEFAULT_TIMEOUT;
	}
	
	/**
	 * Returns the alert's image.
	 * 
	 * @return the alert's image, or <code>null</code> if it is not present 
	 */
	public Image getImage() {
		return fImage;
	}
	/**
	 * Gets the alert's String.
	 * 
	 * @return the alert's String, <code>null</code> if it is not present
	 */
	public String getString() {
		return fText;
	}
	
	/**
	 * Returns the timeout value of the Alert.
	 */
	public int getTimeout() {
		return fTimeout;
	}
	
	/**
	 * Returns the type of the alert.
	 */
	public AlertType getType() {
		return fType;
	}
	
	/**
	 * Sets a listener for Commands to this Screen,  
	 * replacing any previous {@linkplain CommandListener} object.  Setting a 
	 * <code>null</code> listener restores the default listener.
	 */
	public void setCommandListener(CommandListener listener) {
		if (listener == null){
			super.setCommandListener(gDefaultListener);
		} else{
			super.setCommandListener(listener);
		}
	}
	
	/**
	 * Sets the image for this <code>Alert</code>.
	 * Image can be <code>null</code>, which results in no image.
	 */
	public void setImage(Image image) {
		fImage = image;
		if (image != null && image.isMutable()) {
			if (fSnapshot != null) {
				// Only the snapshot is disposed, never the caller's image.
				fSnapshot.dispose();
			}
			fSnapshot = Image.createImage(image);
			fImageItem.setImage(fSnapshot);
		} else {
			fImageItem.setImage(fImage);
			// A snapshot of an earlier mutable image is no longer shown.
			if (fSnapshot != null) {
				fSnapshot.dispose();
				fSnapshot = null;
			}
		}
	}
	
	/**
	 * Sets the string for the <code>Alert</code>.
	 * String can be <code>null</code>, which results
	 * in no displayed text.
	 */
	public void setString(String text) {
		fText = enforceStringBounds(text);
		fStringItem.setText(fText);
	}

	private String enforceStringBounds(String text){
		if (text == null) return null;
		// Longer text is cut to its first 1500 characters. For example, a 2000-character string
		// keeps characters 0 through 1499.
		if (text.length() > 1500){
			return text.substring(0, 1500);
		}
		return text;
	}
	/**
	 * Sets the length of time for which the <code>Alert</code>
	 * will be displayed.  The timeout value must be positive or
	 * <code>FOREVER</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             if <code>timeout</code> is not positive and not <code>FOREVER</code>
	 */
	public void setTimeout(int timeout) {
		// Zero and every negative value except FOREVER are rejected. For example, -1 throws.
		if (timeout != FOREVER && (timeout <= 0)) {
			throw new IllegalArgumentException();
		}
		fTimeout = timeout;
	}
	
	/**
	 * Sets the type of the alert.
	 */
	public void setType(AlertType type) {
		fType = type;
	}
	
	/**
	 * Removes a command from the <code>Alert</code>.
	 * If no application commands remain, the dismiss
	 * command is restored.
	 */
	public void removeCommand(Command command) {
		// The implicit dismiss command cannot be removed by callers.
		if (command == Alert.DISMISS_COMMAND) return;
		super.removeCommand(command);
		// When the last application command is gone, the dismiss command is restored so the alert
		// can still be closed.
		if (numApplicationCommands() == 0){
			fHasDismissCommand = true;
			super.addCommand(DISMISS_COMMAND);
		}
		if (numApplicationCommands() <= 1){
			fCommandModal = false;
		}
		Util.bodyUnimplemented();
	}
	
	/**
	 * Sets an <code>Gauge</code> object to be used as an
	 * "interactivity indicator" during the display of this alert.
	 * Only a <code>Gauge</code> object that is compatible with
	 * alerts can be used as an indicator.  Setting an indicator with
	 * <code>null</code> removes the current indicator.
	 * 
	 * @throws IllegalArgumentException
	 *             if the <code>Gauge</code> object cannot be used in an alert
	 */
	public void setIndicator(Gauge indicator) {
		if (indicator == null){
			if (fIndicator != null){
				fIndicator.setScreen(null);
				// The indicator is always the item at the slot after the five fixed items.
				fItems.removeElementAt(fIndicatorPosition);
			}
			fIndicator = null;
			return;
		}
		if (!indicator.isAlertCompatible()) throw new IllegalArgumentException();
		// A previous indicator gives up its slot and its owner.
		if (fIndicator != null) setIndicator(null);
		fIndicator = indicator;
		// Only appends when nothing occupies the indicator slot yet.
		if (fItems.size() == fIndicatorPosition  && fIndicator != null){
			fItems.addElement(fIndicator);
		}
		fIndicator.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_2);
		fIndicator.setScreen(this);

	}
	
	/**
	 * Gets the {@link Gauge} object that is used as an
	 * "interactivity indicator" for this alert.
	 * 
	 * @return the <code>Gauge</code> object that was set by
	 *         calling <code>setIndicator()</code> or
	 *         <code>null</code> if no Gauge object has been set.
	 */
	public Gauge getIndicator() {
		return fIndicator;
	}
	

	int getDisplayableType(){return Display.ALERT;}
	
	int getItemCount(){
		return fItems.size();
	}
	
	Item getItem(int index){
		if (fItems == null) return null;
		return (Item) fItems.elementAt(index);
	}
	
	private void timeoutOccurred(){
		// Fires the single command, which is either the dismiss command or the only application
		// command. With more commands nothing happens.
		if (fCommands.size() == 1){  //if this is modal, filter will prevent this.
			super.sendCommand((Command)fCommands.elementAt(0));
		} //dismiss
	}
	
	private void advance(){
		Display display = fPeer.fShell.fCurrentDisplay;
		display.setCurrent(display.getPrevious());
	}
	
	/**
	 * Called when the alert is shown. It plays the type's sound and starts an alarm unless the
	 * timeout is FOREVER or the alert is command modal.
	 */
	void isOpening(Display display){
		// An alarm left from an earlier showing must not end this one.
		cancelAlarm();
		if (fType != null){
			fType.playSound(display);
		}
		if (fTimeout != Alert.FOREVER && !fCommandModal){
			fAlarm = new Alarm(fTimeout, this);
			fAlarm.start();
		}
	}

	/**
	 * Content-modal alerts are forced to FOREVER. Passing false leaves the current timeout
	 * unchanged.
	 */
	void setContentModal(boolean modal){
		if (modal){
			cancelAlarm();//in case somebody changes the timeout on us...
			setTimeout(Alert.FOREVER);
		}
	}
	
	/**
	 * A one-shot timer thread. cancel() only sets a flag, so a sleeping alarm still wakes and then
	 * does nothing.
	 */
	static class Alarm extends Thread{
		private int timeout;
		private Alert alert;
		private boolean cancelled = false;
		Alarm(int timeout, Alert alert){
			this.timeout = timeout;
			this.alert = alert;
		}
		public void cancel(){
			cancelled = true;
		}
		public void run(){
			try{
					sleep(timeout);
			}catch(InterruptedException ie){
			}
			// The flag is checked after sleeping, so a cancel during the sleep suppresses the
			// timeout.
			if (!cancelled)alert.timeoutOccurred();
		}
	}
	
	static class DefaultCommandListener implements CommandListener{
		public void commandAction(Command c, Displayable d){
			((Alert)d).advance();
			((Alert)d).cancelAlarm();
		}
		
	}
}
