/*
 * Maintenance submenu with four buttons, each replacing the contents of R.id.flContenedor with
 * another screen and adding the change to the back stack so Back returns here. Only the
 * inspections submenu receives this fragment's arguments; the others are created with none.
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
import com.zalsavia.COSMA.fragments.Organolepticos_fragment;
import com.zalsavia.COSMA.fragments.RevisionesDepositos_fragment;

public class MenuMantenimientosFragment extends Fragment implements View.OnClickListener {

    ImageButton btnOrganolepticos, btnInspecciones, btnReviosionesDeposito, btnActuaciones;
    public MenuMantenimientosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_mantenimientos, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_mantenimientos);
        // All four buttons share this fragment as their click listener and are told apart by view
        // id in onClick.
        btnOrganolepticos = view.findViewById(R.id.btnMenuMantenimientosOrganolepticos);
        btnInspecciones = view.findViewById(R.id.btnMenuMantenimientosInspecciones);
        btnReviosionesDeposito = view.findViewById(R.id.btnMenuMantenimientosRevisionesDeposito);
        btnActuaciones = view.findViewById(R.id.btnMenuMantenimientosActuaciones);

        btnOrganolepticos.setOnClickListener(this);
        btnInspecciones.setOnClickListener(this);
        btnReviosionesDeposito.setOnClickListener(this);
        btnActuaciones.setOnClickListener(this);
        return view;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnMenuMantenimientosOrganolepticos:
                // Organolepticos_fragment gets no arguments, so the bundle passed down from the
                // main menu stops here.
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, new Organolepticos_fragment())
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuMantenimientosInspecciones:
                MenuInspeccionesFragment mif= new MenuInspeccionesFragment();
                // Passing this fragment's own arguments keeps the bundle, including the "admin"
                // flag when present, available one level further down.
                mif.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, mif)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuMantenimientosRevisionesDeposito:
                // The fragment is added under the tag "tagRevisionesDesposito", spelled exactly
                // so, and findFragmentByTag needs that exact string to find it.
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, new RevisionesDepositos_fragment(), "tagRevisionesDesposito")
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuMantenimientosActuaciones:
                // MenuActuacionesFragment is created without arguments.
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, new MenuActuacionesFragment())
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }
}
