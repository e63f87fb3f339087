/*
 * Top-level PRL menu with two image buttons, leading to the inspections submenu and the permits
 * submenu. Each opens in R.id.flContenedor on the back stack and receives this fragment's
 * arguments.
 */
package com.zalsavia.COSMA.fragments.menus;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsavia.COSMA.R;

public class MenuPRLFragment extends Fragment implements View.OnClickListener{
    private ImageButton btnPRLInspecciones, btnPRLPermisos;

    public MenuPRLFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_menu_prl, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_prl);


        // Each button is bound and gets its listener right away; onClick tells them apart by view
        // id.
        btnPRLInspecciones=view.findViewById(R.id.btnMenuPRLInspecciones);
        btnPRLInspecciones.setOnClickListener(this);
        btnPRLPermisos=view.findViewById(R.id.btnMenuPRLPermisos);
        btnPRLPermisos.setOnClickListener(this);
        return  view;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnMenuPRLInspecciones:
                MenuPRLInspeccionesFragment fInspecciones= new MenuPRLInspeccionesFragment();
                // Passing on the bundle received from the main menu keeps the "admin" flag, when
                // present, available to the PRL screens further down.
                fInspecciones.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fInspecciones)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuPRLPermisos:
                MenuPRLPermisosFragment fPermisos= new MenuPRLPermisosFragment();
                fPermisos.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fPermisos)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }
}
