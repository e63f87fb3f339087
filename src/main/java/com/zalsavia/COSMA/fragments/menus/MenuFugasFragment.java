/*
 * Shows the leaks menu, which has two buttons. One opens the weekly records screen and the other
 * opens the leak management screen. Each tap replaces the content of flContenedor with a new
 * instance of the target fragment and adds the change to the back stack, so Back returns to this
 * menu. No data is loaded here, and the fragment only sets the action bar title and wires up the
 * buttons.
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
import com.zalsavia.COSMA.fragments.GestionFugas_Fragment;
import com.zalsavia.COSMA.fragments.RegistrosSemananles_Fragment;

public class MenuFugasFragment extends Fragment implements View.OnClickListener {

    ImageButton btnMenuFugasRegistroSemanal, btnMenuFugasGestionFugas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_menu_fugas, container, false);
        // The cast assumes the host activity is an AppCompatActivity that has a support action
        // bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.menu_fugas);
        btnMenuFugasGestionFugas = view.findViewById(R.id.btnMenuFugasGestionFugas);
        btnMenuFugasRegistroSemanal = view.findViewById(R.id.btnMenuFugasRegistroSemanal);
        btnMenuFugasRegistroSemanal.setOnClickListener(this);
        btnMenuFugasGestionFugas.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Both cases use the same transaction pattern. IDs that match neither button are ignored.
        switch (view.getId()) {
            case R.id.btnMenuFugasRegistroSemanal:
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, new RegistrosSemananles_Fragment()).addToBackStack(null).commit();
                break;
            case R.id.btnMenuFugasGestionFugas:
                // No arguments are passed, so GestionFugas_Fragment starts with its own defaults.
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, new GestionFugas_Fragment()).addToBackStack(null).commit();
                break;

        }
    }
}
