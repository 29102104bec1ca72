/*
 * Bound service that hands out an existing device ID over Binder, combined with an
 * IntentService-style worker. onCreate starts a HandlerThread, records the application context in
 * a shared context provider and builds ServiceHandler on that thread's looper. Each start goes
 * from onStartCommand through onStart into a message; the handler calls handleIntent and then
 * stopSelf with that start's ID. onBind returns the stub, whose getDeviceId reads the stored ID
 * and whose notifyParams does nothing. onCreate must have run before any start, because onStart
 * uses the handler it creates.
 */
package com.solmetro.gt.deviceid.provider;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.solmetro.gt.ndkproxy.util.GTLog;

public class DeviceIdProviderService extends Service {
   private String serviceName;
   /**
    * Both fields are set in onCreate and marked volatile so the values written there are visible
    * to any thread that later reads them.
    */
   private volatile Looper serviceLooper;
   private volatile ServiceHandler serviceHandler;
   /**
    * Chooses the restart mode returned by onStartCommand; its default of false gives
    * START_NOT_STICKY.
    */
   private boolean redeliverIntent;
   private final DeviceIdInterface.DeviceIdStub binder = new DeviceIdInterface.DeviceIdStub() {
      public final void notifyParams(int intValue, long longValue, boolean boolValue, float floatValue, double doubleValue, String stringValue) throws RemoteException {
      }

      // For remote callers this runs on a Binder thread, not on the worker thread.
      public final BBDDeviceIDObject getDeviceId() throws RemoteException {
         GTLog.logMessage(16, "GTDeviceID::DeviceIDProvider::getDeviceId()");
         new com.garrobex.security.mtd.deviceidgen.DeviceIdGenerator();
         return com.garrobex.security.mtd.deviceidgen.DeviceIdGenerator.getExistingDeviceId();
      }
   };

   /**
    * The name only labels the worker thread; the no-argument constructor yields a thread named
    * "IntentService[GTDeviceIDProviderService]".
    */
   public DeviceIdProviderService(String name) {
      this.serviceName = name;
   }

   /**
    * Default does nothing. An override runs on the worker thread, one intent at a time, in arrival
    * order.
    */
   protected void handleIntent(Intent intent) {
   }

   public DeviceIdProviderService() {
      this.serviceName = "GTDeviceIDProviderService";
   }

   public void onCreate() {
      GTLog.logMessage(14, "GTDeviceID::DeviceIDProvider::onCreate() " + this.serviceName);
      super.onCreate();
      HandlerThread thread = new HandlerThread("IntentService[" + this.serviceName + "]");
      // The thread must be started before getLooper, which waits until the thread's looper exists.
      thread.start();
      com.garrobex.security.mtd.context.AppContextProvider.getInstance().setContext(this.getApplicationContext());
      this.serviceLooper = thread.getLooper();
      this.serviceHandler = new DeviceIdProviderService.ServiceHandler(this.serviceLooper);
   }

   public void onStart(Intent intent, int startId) {
      // The start ID travels in arg1 so the handler can stop the service for exactly that start.
      Message msg = this.serviceHandler.obtainMessage();
      msg.arg1 = startId;
      msg.obj = intent;
      this.serviceHandler.sendMessage(msg);
   }

   public int onStartCommand(Intent intent, int flags, int startId) {
      GTLog.logTagged(16, "GTDeviceID::DeviceIDProvider::", "onStartCommand(" + intent + ", " + flags + ", " + startId + ")\n");
      this.onStart(intent, startId);
      // 3 = START_REDELIVER_INTENT, 2 = START_NOT_STICKY
      return this.redeliverIntent ? 3 : 2;
   }

   public void onDestroy() {
      GTLog.logMessage(16, "GTDeviceID::DeviceIDProvider::onDestroy()\n");
      // quit drops messages still queued, so intents not yet handled are discarded.
      this.serviceLooper.quit();
   }

   public IBinder onBind(Intent intent) {
      GTLog.logMessage(16, "GTDeviceID::DeviceIDProvider::onBind()\n");
      return this.binder;
   }

   private final class ServiceHandler extends Handler {
      public ServiceHandler(Looper looper) {
         super(looper);
      }

      public final void handleMessage(Message msg) {
         DeviceIdProviderService.this.handleIntent((Intent)msg.obj);
         // stopSelf(startId) stops the service only if no newer start has arrived, so the service
         // keeps running while later starts are still queued.
         DeviceIdProviderService.this.stopSelf(msg.arg1);
      }
   }
}
