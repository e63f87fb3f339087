/*
 * PRL inspections submenu with three buttons, for plans, places and receptions. Each opens its
 * inspections screen in R.id.flContenedor on the back stack and gives it this fragment's own
 * arguments.
 */
package com.zalsavia.COSMA.fragments.menus;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.fragments.prls.InspeccionesLugaresFragment;
import com.zalsavia.COSMA.fragments.prls.InspeccionesPlanesFragment;
import com.zalsavia.COSMA.fragments.prls.InspeccionesRecepcionesFragment;

public class MenuPRLInspeccionesFragment extends Fragment implements View.OnClickListener {
    Button btnPRLInspeccionesPlanes, btnPRLInspeccionesLugares,btnPRLInspeccionesRecepciones;
    public MenuPRLInspeccionesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_prl_inspecciones, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_prl_inspecciones);
        // Each button is bound and gets this fragment as its listener in turn; onClick tells them
        // apart by view id.
        btnPRLInspeccionesPlanes=view.findViewById(R.id.btnMenuPRLInspeccionesPlanes);
        btnPRLInspeccionesPlanes.setOnClickListener(this);
        btnPRLInspeccionesLugares=view.findViewById(R.id.btnMenuPRLInspeccionesLugares);
        btnPRLInspeccionesLugares.setOnClickListener(this);
        btnPRLInspeccionesRecepciones= view.findViewById(R.id.btnMenuPRLInspeccionesRecepciones);
        btnPRLInspeccionesRecepciones.setOnClickListener(this);
        return view;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The cases are in a different order from the bindings above, which does not matter
        // because the switch matches on view id.
        switch (v.getId()){
            case R.id.btnMenuPRLInspeccionesLugares:
                InspeccionesLugaresFragment fLugares= new InspeccionesLugaresFragment();
                // The bundle from MenuPRLFragment is passed on unchanged, so each inspections
                // screen gets the same arguments this menu received.
                fLugares.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fLugares)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuPRLInspeccionesPlanes:
                InspeccionesPlanesFragment fPlanes= new InspeccionesPlanesFragment();
                fPlanes.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fPlanes)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuPRLInspeccionesRecepciones:
                InspeccionesRecepcionesFragment fRecepciones= new InspeccionesRecepcionesFragment();
                fRecepciones.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fRecepciones)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }
}
