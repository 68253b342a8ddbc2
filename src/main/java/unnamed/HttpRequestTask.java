/*
 * Runs one browser request on its own thread. run gives the owner a fresh HttpDownloader. It sets
 * GET when there is no body and POST with the body otherwise, and it takes the URL from
 * BrowserScreen.buildUrl. It also raises the static request serial, clears the static cancelled
 * flag, and starts the download. The responseHandler screen is set as the listener in both cases.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

final class HttpRequestTask implements Runnable {
   private BrowserScreen owner;
   /**
    * null selects a GET request in run.
    */
   private byte[] postData = null;
   private BrowserScreen responseHandler = null;

   public HttpRequestTask(BrowserScreen owner, byte[] data, BrowserScreen responseHandler) {
      this.owner = owner;
      this.postData = data;
      this.responseHandler = responseHandler;
   }

   /**
    * This constructor leaves postData null, so run issues a GET.
    */
   public HttpRequestTask(BrowserScreen owner, BrowserScreen responseHandler) {
      this.owner = owner;
      this.responseHandler = responseHandler;
   }

   public final void run() {
      if(this.postData == null) {
         this.owner.connection = new HttpDownloader();
         this.owner.connection.setListener(this.responseHandler);
         this.owner.connection.setRequestMethod(HttpConnection.GET);
         HttpDownloader.setUrl(BrowserScreen.buildUrl());
         HttpDownloader.requestSerial++;
      } else {
         this.owner.connection = new HttpDownloader();
         this.owner.connection.setRequestMethod(HttpConnection.POST);
         HttpDownloader.setUrl(BrowserScreen.buildUrl());
         this.owner.connection.setPostBody(this.postData);
         HttpDownloader.requestSerial++;
         this.owner.connection.setListener(this.responseHandler);
      }

      // The shared cancelled flag is cleared right before start, so a cancel made for an earlier
      // request does not stop this one.
      HttpDownloader.cancelled = false;
      this.owner.connection.start();
   }
}
