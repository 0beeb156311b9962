// Stand-in for Android-PickerView's CustomListener (com.contrarywind:Android-PickerView is not served on Maven Central).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
