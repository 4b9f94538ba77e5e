package com.ibm.ive.midp.ams;

/**
 * Interface for status of MIDlet Suite download
 */

public interface MidpStatus extends MidpConstants
{
    /**
     * posts the number of bytes downloaded to the status notifier
     * @param downloaded - the number of bytes downloaded: -1 if not known
     * @param midletSize - the total size of the file to be downloaded
     */
    void postBytesDownloaded(int downloaded, int midletSize);

    /**
     * check if the operation has been canceled - both a cancel button
     * press and an Alarm are possible triggers for cancelled.
     * @return true if an Alarm occurs or the cancel button is pressed
     */
    boolean isCancelled();
    
    /**
     * posts the active task to the status notifier
     * @param taskID - the id of the currently active task
     */ 
    void postActiveTask(int taskID);

   /**
    * Prompts the user for some form of username/password credential pair.  This
    * routine blocks, awaiting a user response.  If the cancel button was
    * depressed, a null value is returned.  The first element in the response
    * vector is a username, the second is a password.
    * @param realm the name of the realm that user credentials should be 
    * provided details for.
    * @return the credentials from the user or null if the request was 
    * cancelled.
    */
    String[] promptForUserAndPassword(String realm);

    /*
    * Prompts the user to see if an upgrade is to be performed.
    *
    * @param entry the MIDlet entry concerned
    * @param flags the prompt flags describing the situation
    * @return the user's answer
    */
    boolean promptForAnswer(MidletEntry entry, int flags);
    
    /**
    * Since the download can occur in the background, we've lost
   * the modal context.  If the midlet fails after the user has approved the load
   * (meaning it failed in a native method), the user needs to be notified somehow.
   *
   * @param e the AmsException detailing the error
   */

  public void installFailed(AmsException e);

    /**
	* After a MIDlet has been downloaded, the user needs to be notified.
	* If the midlet was launched mid-download, the entry was already visible
	* to the user through a small popup window.  Regardless, the user should
	* be notified when the midlet completes.
	*  
	* @param entry the MIDlet that was installed.
	*/
	public void installSucceded(MidletEntry entry);
}
