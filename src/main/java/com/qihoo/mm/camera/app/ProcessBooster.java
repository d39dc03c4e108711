/*
 * A process-wide singleton that binds to CoreService, takes its IBoostService once connected, and
 * relays boost requests and scan results. dispatchMessage uses two handlers and chooses its branch
 * by the handler that delivered the message, so the same what codes mean different things on each.
 * A background workHandler makes all service calls, and a main-looper uiHandler passes results to
 * weakly held listeners. ScanCallback is both the ServiceConnection and the process callback: it
 * caches the latest scan, computes CPU usage, builds a kill list sorted by memory, and posts
 * updates to the UI side.
 */
package com.qihoo.mm.camera.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.qihoo.mm.camera.process2.ProcessCallback;
import com.qihoo.mm.camera.config.ChannelInfo;
import com.qihoo.mm.camera.process.ProcessCpuUsage;
import com.qihoo.mm.camera.service.CoreService;
import com.qihoo.security.ipc.InternalServiceControl;
import com.qihoo360.mobilesafe.core.booster.IBoostService;
import com.qihoo360.mobilesafe.service.ProcessInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProcessBooster {
   private static final int ownUid = android.os.Process.myUid();
   private static int pendingLevel = -1;
   private static int STATE_IDLE = 0;
   private static int STATE_BUSY = 1;
   private static int STATE_DONE = 2;
   private static ProcessBooster instance;

   /**
    * Listeners are weakly referenced, so the booster does not keep them alive. Entries that have
    * been cleared are pruned in removeListener.
    */
   private final List<WeakReference<ResultListener>> listeners = new ArrayList<>();
   private final ScanCallback scanCallback;
   private final Context context;
   private final Handler uiHandler;
   private final Handler workHandler;
   private IBoostService service;
   private InternalServiceControl securityService;
   private List<ProcessInfo> killList;
   private OnFinishedListener finishedListener;
   private boolean pendingBind = false;
   /**
    * Orders processes by useMemory from largest to smallest. A null on either side compares as
    * equal.
    */
   private final Comparator<ProcessInfo> memoryComparator = new Comparator() {

      @Override
      public int compare(Object lhs, Object rhs) {
         return compareMemory((ProcessInfo)lhs, (ProcessInfo)rhs);
      }

      public int compareMemory(ProcessInfo lhs, ProcessInfo rhs) {
         int result = 0;
         if (lhs != null && rhs != null) {
            if (lhs.useMemory < rhs.useMemory) {
               result = 1;
            } else if (lhs.useMemory > rhs.useMemory) {
               result = -1;
            }
         }
         return result;
      }
   };

   /**
    * The sum of useMemory across the current kill list. It is reset to 0 on each new scan and on
    * count changes.
    */
   private long reclaimableMemory;
   ScanResult lastScan = new ProcessBooster.ScanResult();
   private int[] thresholds = new int[] {50, 56, 60, 65};

   private final ServiceConnection securityConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service) {
         securityService = InternalServiceControl.Stub.asInterface(service);
         if (securityService != null) {
         }

      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
         securityService = null;
      }
   };

   private ProcessBooster(Context context) {
      this.context = context.getApplicationContext();
      Intent in = new Intent(ChannelInfo.CORE_SERVICE_ACTION);
      in.setClass(this.context, CoreService.class);
      HandlerThread serviceThread = new HandlerThread("BoosterHelper", android.os.Process.THREAD_PRIORITY_BACKGROUND);
      serviceThread.start();
      // Must exist before ScanCallback, whose superclass constructor receives this handler.
      this.workHandler = new Handler(serviceThread.getLooper()) {
         @Override
         public void handleMessage(Message msg) {
            ProcessBooster.this.dispatchMessage(msg, this);
         }
      };
      this.scanCallback = new ScanCallback();
      // The connection callbacks only post to workHandler.
      this.context.bindService(in, this.scanCallback, Context.BIND_AUTO_CREATE);
      this.uiHandler = new Handler(Looper.getMainLooper()) {
         @Override
         public void handleMessage(Message msg) {
            ProcessBooster.this.dispatchMessage(msg, this);
         }
      };

   }

   public static synchronized ProcessBooster getInstance(Context context) {
      if (instance == null) {
         instance = new ProcessBooster(context);
      }

      return instance;
   }

   /**
    * Any exception, including a remote failure or a null service, is swallowed here. A bad message
    * therefore drops silently.
    */
   private void dispatchMessage(Message msg, Handler handler) {
      try {
         if (handler == this.workHandler) {
            switch(msg.what) {
               case 0:
                  if (this.service != null) {
                     if (!this.isBoosting()) {
                        // arg1 carries the reopen flag from requestBoost. While a boost is
                        // running, the request only notifies finishedListener.
                        this.service.requestBoost(msg.arg1 == 1);
                     } else if (this.finishedListener != null) {
                        this.finishedListener.onFinished();
                     }
                  } else {
                     // When a request arrives before the bind, it is remembered. The bind handler
                     // then issues requestBoost(true) whatever reopen value was asked for.
                     this.pendingBind = true;
                  }
                  break;
               case 1:
                  this.service = IBoostService.Stub.asInterface((IBinder)msg.obj);
                  this.service.registerCallback(this.scanCallback);
                  if (this.pendingBind) {
                     this.pendingBind = false;
                     if (!this.isBoosting()) {
                        this.service.requestBoost(true);
                     }
                  }
                  break;
               case 2:
                  try {
                     this.service.unregisterCallback(this.scanCallback);
                  } finally {
                     this.service = null;
                  }
                  break;
               case 3:
                  if (this.service != null) {
                     this.service.release();
                  }
                  break;
               default:
                  break;
            }
         } else {
            switch(msg.what) {
               case 0:
                  ProcessBooster.ScanResult scanResult = (ProcessBooster.ScanResult)msg.obj;
                  synchronized(this.listeners) {
                     for (WeakReference<ResultListener> ref : this.listeners) {
                        ResultListener listener = ref.get();
                        if (listener != null) {
                           // Runs on the main thread, holding the listeners lock for the whole
                           // fan-out.
                           listener.onProcessesUpdated(scanResult.processes, scanResult.appInfo);
                        }
                     }
                     break;
                  }
               case 1:
                  synchronized(this.listeners) {
                     for (WeakReference<ResultListener> ref : this.listeners) {
                        ResultListener listener = ref.get();
                        if (listener != null) {
                           listener.onMemoryChanged(msg.arg1, msg.arg2);
                        }
                     }
                     break;
                  }
               default:
                  break;
            }
         }
      } catch (Exception ignored) {
      }
   }

   public void addListener(ResultListener l) {
      synchronized(this.listeners) {
         // The same listener can be added more than once. removeListener removes every matching
         // entry.
         WeakReference<ResultListener> ref = new WeakReference<>(l);
         this.listeners.add(ref);
      }
   }

   public void removeListener(ResultListener l) {
      synchronized(this.listeners) {
         Iterator<WeakReference<ResultListener>> it = this.listeners.iterator();

         while(it.hasNext()) {
            ResultListener r = it.next().get();
            if (r == null) {
               it.remove();
            } else if (r == l) {
               it.remove();
            }
         }
      }
   }

   public void requestBoost(boolean reopen) {
      Message msg = Message.obtain(this.workHandler);
      msg.what = 0;
      // Encodes the boolean as 1 or 0 because Message carries only ints in arg1.
      msg.arg1 = reopen ? 1 : 0;
      this.workHandler.sendMessage(msg);
   }

   public boolean isBoosting() {
      // Called on the caller's thread. It returns false when the service is unbound or the remote
      // call fails.
      if (this.service != null) {
         try {
            return this.service.isBoosting();
         } catch (RemoteException ignored) {
         }
      }

      return false;
   }

   public boolean hasPendingWork() {
      if (this.service != null) {
         try {
            return this.service.hasPendingWork();
         } catch (RemoteException ignored) {
         }
      }

      return false;
   }

   public void release() {
      // Only asks the bound service to release. It does not unbind this connection.
      this.workHandler.sendEmptyMessage(3);
   }

   public void setFinishedListener(OnFinishedListener finishedListener) {
      // Only one listener is kept. It is invoked on the worker thread.
      this.finishedListener = finishedListener;
   }

   public interface OnFinishedListener {
      void onFinished();
   }

   public interface ResultListener {
      void onMemoryChanged(int process, int service);

      void onProcessesUpdated(List<ProcessInfo> processes, Map<String, ProcessCpuUsage.ProcessUsage> appInfo);
   }

   private class ScanCallback extends ProcessCallback implements ServiceConnection {
      ScanCallback() {
         super(ProcessBooster.this.workHandler);
      }

      @Override
      public void onProcessListChanged(List<ProcessInfo> list) {
         Message msg;
         synchronized(ProcessBooster.this.lastScan) {
            // The list is stored under the lock first, and CPU usage is computed outside it so the
            // lock is not held during the computation.
            ProcessBooster.this.lastScan.processes = list;
         }

         Map<String, ProcessCpuUsage.ProcessUsage> appInfo = ProcessCpuUsage.computeUsage(list);
         synchronized(ProcessBooster.this.lastScan) {
            if (ProcessBooster.this.lastScan.processes != null) {
               ProcessBooster.this.lastScan.appInfo = appInfo;
               ProcessBooster.this.lastScan.timestamp = SystemClock.elapsedRealtime();
               // Posts the shared lastScan object itself, not a copy. The timestamp is updated
               // only when the list is non-null.
               msg = Message.obtain(ProcessBooster.this.uiHandler, 0, ProcessBooster.this.lastScan);
               ProcessBooster.this.uiHandler.sendMessage(msg);
            }

            List<ProcessInfo> killList = new ArrayList<>();
            ProcessBooster.this.reclaimableMemory = 0L;
            if (list != null && list.size() > 0) {
               for (ProcessInfo pi : list) {
                  if (pi.isRecommentToKill()) {
                     killList.add(pi);
                     // For example, two recommended processes using 50 and 30 give a total of 80
                     // and a kill list ordered [50, 30].
                     ProcessBooster.this.reclaimableMemory += pi.useMemory;
                  }
               }

               try {
                  Collections.sort(killList, ProcessBooster.this.memoryComparator);
               } catch (Exception ignored) {
               }
            }

            ProcessBooster.this.killList = killList;
         }
      }

      @Override
      public void onCountChanged(int process, int service) {
         // A count change invalidates the last kill list. The new process and service counts
         // travel in arg1 and arg2.
         ProcessBooster.this.killList = null;
         ProcessBooster.this.reclaimableMemory = 0L;
         Message msg = Message.obtain(ProcessBooster.this.uiHandler, 1, process, service);
         ProcessBooster.this.uiHandler.sendMessage(msg);
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         // Hands the binder to the worker thread, where the interface is wrapped and the callback
         // is registered.
         Message msg = Message.obtain(ProcessBooster.this.workHandler, 1, service);
         ProcessBooster.this.workHandler.sendMessage(msg);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         ProcessBooster.this.workHandler.sendEmptyMessage(2);
      }
   }

   public static class ScanResult {
      public List<ProcessInfo> processes;
      public Map<String, ProcessCpuUsage.ProcessUsage> appInfo;
      public long timestamp;
   }
}
