// Stand-in for Firebase Realtime Database's MutableData: the value a transaction reads and writes.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return DatabaseReference.mapper.convertValue(value, valueType);
    }

    public void setValue(Object value) {
        this.value = DatabaseReference.norm(value);
    }

    @Override
    public String toString() {
        // Omits the key that the library's toString prints before the value.
        return "MutableData { value = " + value + " }";
    }
}
