/*
 * Shows the environmental-controls menu, which has a single button. Tapping it replaces the
 * content of flContenedor with Riesgos_Fragment and adds the change to the back stack, so Back
 * returns to this menu. The action bar title is set each time the view is created.
 */
package com.zalsavia.COSMA.fragments.menus;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.fragments.Riesgos_Fragment;

public class MenuControlesAmbientalesFragment extends Fragment implements View.OnClickListener{

    ImageButton btnMenuControlesAmbientalesRiesgos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_menu_controles_ambientales, container, false);
        // The cast assumes the host activity is an AppCompatActivity that has a support action
        // bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.menu_controles_ambientales);
        btnMenuControlesAmbientalesRiesgos = view.findViewById(R.id.btnMenuControlesAmbientalesRiesgos);
        btnMenuControlesAmbientalesRiesgos.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMenuControlesAmbientalesRiesgos:
                // A new Riesgos_Fragment is created on every tap, so the risks screen always
                // starts from a fresh instance.
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, new Riesgos_Fragment()).addToBackStack(null).commit();
                break;
        }
    }
}
