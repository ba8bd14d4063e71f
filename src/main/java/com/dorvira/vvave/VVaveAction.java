/*
 * Declares four binder calls, each returning an int code and allowed to throw RemoteException.
 * VVaveActionProxy sends them under transaction codes 1 to 4, and VVaveActionStub serves them
 * under the same codes.
 */
package com.dorvira.vvave;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * IVVaveAction
 */
public interface VVaveAction extends IInterface {
    int applyNamed(int actionId, String packageName) throws RemoteException;

    int saveData() throws RemoteException;

    int applyValues(int actionId, int key1, int key2, int key3, int key4) throws RemoteException;

    int applyValuesNamed(int actionId, int key1, int key2, int key3, int key4, String packageName) throws RemoteException;
}
