package com.zalvolio.sitech.module.im;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page of ImMessageDetailActivity showing one collected message. Once the view exists the
 * message named by the arguments ("data": ImCollectMessageBean.Message) is loaded.
 */
public abstract class BaseCollectFragment extends Fragment {

    abstract void loadCollectMessage(Bundle data);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            loadCollectMessage(getArguments());
        }
    }
}
