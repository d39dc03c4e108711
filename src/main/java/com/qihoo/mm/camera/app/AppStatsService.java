/*
 * Tracks other apps' running processes in repeated snapshots, picks some newly seen ones as kill
 * candidates by importance and random chance, and keeps per-package counts of candidates that
 * vanish or outlive a time window. The constructor starts a handler thread and queues message 0
 * (loadState) ahead of any refresh, so persisted counts are read before the first snapshot.
 * requestRefresh posts message 1, which runs refreshProcesses, then updateProcesses, then
 * updateKillCandidates, and may end in saveState. Counts live in packageCounts, guarded by the
 * instance lock shared with the Binder methods, and are stored as a Parcel in an AtomicFile.
 */
package com.qihoo.mm.camera.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.util.AtomicFile;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class AppStatsService extends IAppStats.Stub {
   /**
    * Reflected handle to the hidden flags field. It stays null if the lookup fails, and
    * ProcessRecord.update then leaves flags at 0.
    */
   private static Field flagsField;
   private static Field lastTrimLevelField;
   /**
    * Set when a count changes and cleared after a save. Saves are also rate-limited to one per 30
    * s.
    */
   private boolean dirty;
   private AtomicFile statsFile;
   private final Map<String, ReceiverInfo> receiversCache = new HashMap<>();
   /**
    * Incremented once per snapshot. Records stamped with the current value were seen in this
    * snapshot.
    */
   private int generation;
   public boolean brandReported = false;
   private final int ownUid = android.os.Process.myUid();
   /**
    * All processes from the latest snapshot, keyed by pid.
    */
   private final SparseArray<ProcessRecord> activeProcesses = new SparseArray<>();
   /**
    * Subset of activeProcesses chosen by updateKillCandidates. Each pid is tracked until it
    * disappears or stops qualifying.
    */
   private final SparseArray<ProcessRecord> killCandidates = new SparseArray<>();
   private final Map<String, PackageCount> packageCounts = new HashMap<>();
   private final Random random = new Random(System.currentTimeMillis());
   /**
    * elapsedRealtime of the last save. Starting at 0 lets the first save happen as soon as uptime
    * exceeds 30 s.
    */
   private long lastRefreshTime = 0L;

   private final Context context;
   private final ActivityManager activityManager;
   private final PackageManager packageManager;
   private final Handler handler;

   // Hidden fields of RunningAppProcessInfo, read through reflection
   static {
      try {
         flagsField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("flags");
         flagsField.setAccessible(true);
      } catch (Exception ignored) {
      }

      try {
         lastTrimLevelField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("lastTrimLevel");
         lastTrimLevelField.setAccessible(true);
      } catch (Exception ignored) {
      }
   }

   public AppStatsService(Context context) {
      this.context = context.getApplicationContext();
      this.packageManager = this.context.getPackageManager();
      this.activityManager = (ActivityManager)this.context.getSystemService("activity");
      HandlerThread thread = new HandlerThread("AppStats");
      thread.start();
      this.handler = new Handler(thread.getLooper()) {
         @Override
         public void handleMessage(Message message) {
            switch (message.what) {
               case 0:
                  AppStatsService.this.loadState();
                  break;
               case 1:
                  AppStatsService.this.refreshProcesses();
                  break;
               default:
                  break;
            }
         }
      };
      this.handler.sendEmptyMessage(0);
   }

   private void reportBrandOnce(List<ActivityManager.RunningAppProcessInfo> processes) {
      // Flips the flag once, on the first snapshot that is null or holds only this app's uid or
      // null entries.
      if (!this.hasForeignProcess(processes) && !this.brandReported) {
         this.brandReported = true;
         String brand = "" + Build.BRAND;
      }

   }

   private boolean hasForeignProcess(List<ActivityManager.RunningAppProcessInfo> processes) {
      if (processes != null) {
         Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

         ActivityManager.RunningAppProcessInfo rp;
         // Skips null entries and entries with this app's uid. It returns true at the first entry
         // with any other uid, and false if none is found.
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            rp = iterator.next();
         } while (rp == null || rp.uid == this.ownUid);

         return true;
      } else {
         return false;
      }
   }

   private void readState(Parcel p) {
      synchronized(this) {
         // The layout is an entry count followed by that many (name string, count int) pairs, the
         // same order writeState uses. A later duplicate name replaces an earlier one, and a read
         // that fails partway keeps the entries read so far.
         int size = p.readInt();

         for(int i = 0; i < size; ++i) {
            PackageCount pc = new PackageCount();
            pc.packageName = p.readString();
            pc.count = p.readInt();
            this.packageCounts.put(pc.packageName, pc);
         }

      }
   }

   private void writeState(Parcel p) {
      synchronized(this) {
         p.writeInt(this.packageCounts.size());

         for (String pkg : this.packageCounts.keySet()) {
            PackageCount pc = this.packageCounts.get(pkg);
            p.writeString(pc.packageName);
            p.writeInt(pc.count);
         }

      }
   }

   private void refreshProcesses() {
      synchronized(this) {
         // Any failure, including a malformed process entry, abandons the whole snapshot silently.
         try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = this.activityManager.getRunningAppProcesses();
            this.reportBrandOnce(runningAppProcesses);
            this.updateProcesses(runningAppProcesses);
         } catch (Exception ignored) {
         }

      }
   }

   private void updateProcesses(List<ActivityManager.RunningAppProcessInfo> procs) {
      // The first snapshot, found while activeProcesses is empty, only builds the baseline. It
      // keeps every process without the importance or uid filter and picks no candidates. Baseline
      // entries that fail the later filter are not stamped again, so they are dropped on the next
      // snapshot.
      ++this.generation;
      if (this.activeProcesses.size() == 0) {
         for (ActivityManager.RunningAppProcessInfo rp : procs) {
            // Assumes pkgList has at least one entry. The record's startTime is when this process
            // was first seen, not when it actually started.
            ProcessRecord record = new ProcessRecord(rp.pkgList[0], rp.pid, rp.uid, SystemClock.elapsedRealtime(), this.generation);
            record.update(rp, this.generation);
            this.activeProcesses.put(record.pid, record);
         }
      } else {
         List<ProcessRecord> created = new ArrayList<>();
         List<ProcessRecord> updated = new ArrayList<>();
         List<ProcessRecord> deleted = new ArrayList<>();

         for (ActivityManager.RunningAppProcessInfo rp : procs) {
            // Importance 100 and above (foreground or less important) with uids from 10000 up, the
            // first application uid, so system processes are skipped.
            if (rp.importance >= 100 && rp.uid >= 10000) {
               ProcessRecord proc = this.activeProcesses.get(rp.pid);
               if (proc == null) {
                  proc = new ProcessRecord(rp.pkgList[0], rp.pid, rp.uid, SystemClock.elapsedRealtime(), this.generation);
                  proc.update(rp, this.generation);
                  this.activeProcesses.put(proc.pid, proc);
                  created.add(proc);
               } else {
                  proc.update(rp, this.generation);
                  updated.add(proc);
               }
            }
         }

         int activeSize = this.activeProcesses.size();

         // Any record not stamped in this snapshot has vanished. For example, at generation 5 a
         // pid last stamped at 4 is deleted. Deletions are collected first so that removing keys
         // does not shift the indices being scanned.
         for(int i = 0; i < activeSize; ++i) {
            ProcessRecord proc = this.activeProcesses.valueAt(i);
            if (proc.lastSeenGeneration != this.generation) {
               deleted.add(proc);
            }
         }

         for (ProcessRecord proc : deleted) {
            this.activeProcesses.remove(proc.pid);
         }

         this.updateKillCandidates(created, updated, deleted);
      }

   }

   private void updateKillCandidates(List<ProcessRecord> created, List<ProcessRecord> updated, List<ProcessRecord> deleted) {
      for (ProcessRecord rc : created) {
         // A new process is considered only if bit 4 of its hidden flags is clear and, on API 16
         // and above, its last trim level is not 20. Importance 100 goes to isKillCandidate, 300
         // has a 50% chance, and 400 has a 30% chance but only with a nonzero lru. Other
         // importance values are never chosen.
         if ((rc.flags & 4) == 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || rc.trimLevel != 20)) {
            switch (rc.importance) {
               case 100:
                  if (this.isKillCandidate(rc)) {
                     this.killCandidates.put(rc.pid, rc);
                  }
                  break;
               case 300:
                  if (this.random.nextFloat() < 0.5F) {
                     this.killCandidates.put(rc.pid, rc);
                  }
                  break;
               case 400:
                  if (rc.lru != 0 && this.random.nextFloat() < 0.3F) {
                     this.killCandidates.put(rc.pid, rc);
                  }
                  break;
               default:
                  break;
            }
         }
      }

      long now = SystemClock.elapsedRealtime();

      for (ProcessRecord rc : updated) {
         ProcessRecord cproc = this.killCandidates.get(rc.pid);
         if (cproc != null) {
            // A candidate stays while it still passes the same flags and trim checks and has a
            // nonzero lru. Otherwise it is dropped without counting.
            if ((rc.flags & 4) == 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || rc.trimLevel != 20) && rc.lru != 0) {
               continue;
            }

            this.killCandidates.remove(rc.pid);
         } else if (this.generation - rc.firstSeenGeneration > 2 && now - rc.startTime > 30000L) {
            this.killCandidates.remove(rc.pid);
            this.countKill(rc, "lived too long");
         }
      }

      for (ProcessRecord rc : deleted) {
         ProcessRecord cproc = this.killCandidates.get(rc.pid);
         if (cproc != null) {
            // A vanished candidate counts only if it was tracked for at least 30 s. It is removed
            // from candidates either way.
            if (now - cproc.startTime >= 30000L) {
               this.countKill(rc, "died");
            }

            this.killCandidates.remove(cproc.pid);
         }
      }

      if (this.dirty && now - this.lastRefreshTime > 30000L) {
         this.saveState();
         this.lastRefreshTime = now;
         this.dirty = false;
      }
   }

   // A foreground process qualifies only if its package declares receivers
   private boolean isKillCandidate(ProcessRecord rc) {
      // The cache is only read here, so a miss queries PackageManager for the package's receivers.
      ReceiverInfo ri = this.receiversCache.get(rc.packageName);
      if (ri == null) {
         try {
            // An unknown package yields false.
            ActivityInfo[] infos = this.packageManager.getPackageInfo(rc.packageName, PackageManager.GET_RECEIVERS).receivers;
            ri = new ReceiverInfo();
            ri.packageName = rc.packageName;
            ri.receiverNames = new String[infos != null ? infos.length : 0];
            int count = 0;
            if (infos != null) {
               for (ActivityInfo ai : infos) {
                  if (ai.enabled && ai.exported) {
                     ri.receiverNames[count++] = ai.getClass().toString();
                  }
               }
            }
            // Trims the array to the enabled, exported receivers that were kept. For example, 3
            // receivers with 1 qualifying gives length 1, and then an 80% random chance.
            ri.receiverNames = Arrays.copyOf(ri.receiverNames, count);
         } catch (PackageManager.NameNotFoundException ignored) {
            return false;
         }
      }

      return ri.receiverNames.length > 0 && this.random.nextFloat() < 0.8F;
   }

   private void countKill(ProcessRecord rc, String reason) {
      // killCounted limits each record to one increment, whichever path reaches here first.
      if (!rc.killCounted) {
         String app = rc.packageName;
         PackageCount pc = this.packageCounts.get(app);
         if (pc == null) {
            pc = new PackageCount();
            pc.packageName = app;
            this.packageCounts.put(app, pc);
         }

         ++pc.count;
         rc.killCounted = true;
         this.dirty = true;
      }
   }

   private void loadState() {
      File base = this.context.getFilesDir();
      File old = new File(base, "appstats.bin");
      // old and statsFile point to the same path. AtomicFile.readFully also picks up a backup left
      // by an interrupted write.
      this.statsFile = new AtomicFile(new File(base, "appstats.bin"));
      if (old.exists()) {
         try {
            byte[] data = this.statsFile.readFully();
            Parcel p = Parcel.obtain();
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            this.readState(p);
         } catch (Exception ignored) {
         }
      }
   }

   private void saveState() {
      FileOutputStream fout = null;
      try {
         Parcel p = Parcel.obtain();
         this.writeState(p);
         // AtomicFile writes to a side file. finishWrite commits it, and failWrite restores the
         // previous contents, so a failed write keeps the last good state.
         fout = this.statsFile.startWrite();
         fout.write(p.marshall());
         fout.flush();
         this.statsFile.finishWrite(fout);
      } catch (IOException ignored) {
         if (fout != null) {
            this.statsFile.failWrite(fout);
         }
      }

   }

   @Override
   public int getCount(String packageName, int type) throws RemoteException {
      synchronized(this) {
         PackageCount pc = this.packageCounts.get(packageName);
         return pc != null ? pc.count : 0;
      }
   }

   @Override
   public List<String> getTopPackages(int minCount) throws RemoteException {
      List<String> topPkgs = new ArrayList<>();
      synchronized(this) {
         if (this.packageCounts != null && this.packageCounts.size() > 0) {
            Iterator<Map.Entry<String, PackageCount>> iterator = this.packageCounts.entrySet().iterator();
            List<PackageCount> topPackageCounts = new ArrayList<>();

            while(iterator.hasNext()) {
               PackageCount cnt = iterator.next().getValue();
               // Only counts strictly above minCount qualify. The list is sorted by count, highest
               // first. For example, a:5, b:2, c:7 with minCount 2 gives [c, a], and ties keep the
               // map's iteration order because the sort is stable.
               if (cnt != null && cnt.count > minCount) {
                  topPackageCounts.add(cnt);
               }
            }

            if (!topPackageCounts.isEmpty()) {
               try {
                  Collections.sort(topPackageCounts, new UsageComparator());
               } catch (Exception ignored) {
               }

               for (PackageCount count : topPackageCounts) {
                  topPkgs.add(count.packageName);
               }
            }
         }

         return topPkgs;
      }
   }

   public final void requestRefresh() {
      this.handler.sendEmptyMessage(1);
   }

   @Override
   public void removeCandidates(int pid, String packageName) throws RemoteException {
      synchronized(this) {
         if (packageName != null) {
            int count = this.killCandidates.size();
            if (count > 0) {
               List<Integer> removingPids = new ArrayList<>();

               int i;
               ProcessRecord p;
               // Matching pids are gathered first because removing keys while indexing with
               // valueAt would shift positions.
               for(i = 0; i < count; ++i) {
                  p = this.killCandidates.valueAt(i);
                  if (p.packageName.equals(packageName)) {
                     removingPids.add(p.pid);
                  }
               }

               // The loop body assigns the next pid to i, and the update clause then removes that
               // key.
               for(Iterator<Integer> iterator = removingPids.iterator(); iterator.hasNext(); this.killCandidates.remove(i)) {
                  i = iterator.next();
               }
            }
         }

      }
   }

   @Override
   public void resetCount(String packageName) throws RemoteException {
      synchronized(this) {
         PackageCount pc = this.packageCounts.get(packageName);
         if (pc != null) {
            // The zero is persisted only by a later refresh that passes the dirty and 30 s save
            // check.
            pc.count = 0;
            this.dirty = true;
         }

      }
   }

   /**
    * Per-pid snapshot state. packageName, pid, uid, startTime and firstSeenGeneration are fixed at
    * creation, while the other fields are refreshed by update.
    */
   private static final class ProcessRecord {
      String packageName;
      int pid;
      long startTime;
      int importance;
      int lru;
      int flags;
      int trimLevel;
      int firstSeenGeneration;
      int lastSeenGeneration;
      int uid;
      boolean killCounted;

      ProcessRecord(String packageName, int pid, int uid, long startTime, int generation) {
         this.packageName = packageName;
         this.pid = pid;
         this.startTime = startTime;
         this.firstSeenGeneration = generation;
         this.uid = uid;
      }

      final void update(ActivityManager.RunningAppProcessInfo rp, int generation) {
         this.importance = rp.importance;
         this.lru = rp.lru;
         // If reflection failed, flags and trimLevel keep their previous values, which are 0 for a
         // new record.
         if (AppStatsService.flagsField != null) {
            try {
               this.flags = AppStatsService.flagsField.getInt(rp);
            } catch (Exception ignored) {
            }
         }

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && AppStatsService.lastTrimLevelField != null) {
            try {
               this.trimLevel = AppStatsService.lastTrimLevelField.getInt(rp);
            } catch (Exception ignored) {
            }
         }

         this.lastSeenGeneration = generation;
      }

      @Override
      public String toString() {
         return String.format("%d[%s]", this.pid, this.packageName);
      }
   }

   private static final class ReceiverInfo {
      String packageName;
      String[] receiverNames;
   }

   private static final class PackageCount {
      String packageName;
      int count;
   }

   class UsageComparator implements Comparator {

      @Override
      public int compare(Object lhs, Object rhs) {
         return compareCount((PackageCount) lhs, (PackageCount) rhs);
      }

      /**
       * Sorts by count from highest to lowest. A null on either side compares as equal.
       */
      public int compareCount(PackageCount lhs, PackageCount rhs) {
         int result = 0;
         if (lhs != null && rhs != null) {
            if (lhs.count > rhs.count) {
               result = -1;
            } else if (lhs.count < rhs.count) {
               result = 1;
            }
         }
         return result;
      }
   }
}
