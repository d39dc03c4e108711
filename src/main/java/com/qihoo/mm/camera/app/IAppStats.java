/*
 * Binder contract for the stats service. Stub unmarshals transaction codes 1 to 4 into getCount,
 * getTopPackages, removeCandidates and resetCount, and writes a no-exception header before any
 * result.
 */
package com.qihoo.mm.camera.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IAppStats extends IInterface {
   int getCount(String packageName, int type) throws RemoteException;

   List<String> getTopPackages(int minCount) throws RemoteException;

   void removeCandidates(int pid, String packageName) throws RemoteException;

   void resetCount(String packageName) throws RemoteException;

   public abstract static class Stub extends Binder implements IAppStats {

      public Stub() {
         // Registers the descriptor so that local callers get this object back directly instead of
         // a proxy.
         this.attachInterface(this, "com.qihoo.mm.camera.app.IAppStats");
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel datas, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            // Each call checks the interface token and then reads the arguments in declared order,
            // here a string then an int. The sending side must write them in that same order.
            datas.enforceInterface("com.qihoo.mm.camera.app.IAppStats");
            int count = this.getCount(datas.readString(), datas.readInt());
            reply.writeNoException();
            reply.writeInt(count);
            return true;
         case 2:
            datas.enforceInterface("com.qihoo.mm.camera.app.IAppStats");
            List<String> value = this.getTopPackages(datas.readInt());
            reply.writeNoException();
            reply.writeStringList(value);
            return true;
         case 3:
            datas.enforceInterface("com.qihoo.mm.camera.app.IAppStats");
            this.removeCandidates(datas.readInt(), datas.readString());
            reply.writeNoException();
            return true;
         case 4:
            datas.enforceInterface("com.qihoo.mm.camera.app.IAppStats");
            this.resetCount(datas.readString());
            reply.writeNoException();
            return true;
         // Answers the descriptor query. Any unknown code falls through to Binder's default
         // handling below.
         case INTERFACE_TRANSACTION:
            reply.writeString("com.qihoo.mm.camera.app.IAppStats");
            return true;
         }

         return super.onTransact(code, datas, reply, flags);
      }
   }
}
