/*
 * PRL permits submenu with three buttons. The asbestos button opens its permit screen directly,
 * while the height and confined-space buttons open a further submenu. Every target goes into
 * R.id.flContenedor on the back stack with this fragment's own arguments.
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
import com.zalsavia.COSMA.fragments.prls.PermisosAmiantoFragment;

public class MenuPRLPermisosFragment extends Fragment implements View.OnClickListener{
    Button btnPRLPermisosAmianto,btnPRLPermisosAltura,btnPRLPermisosConfinados;

    public MenuPRLPermisosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_prl_permisos, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.menu_prl_permisos);
        // Each button is bound and gets this fragment as its listener in turn; onClick tells them
        // apart by view id.
        btnPRLPermisosAmianto=view.findViewById(R.id.btnMenuPRLPermisosAmianto);
        btnPRLPermisosAmianto.setOnClickListener(this);
        btnPRLPermisosAltura=view.findViewById(R.id.btnMenuPRLPermisosAltura);
        btnPRLPermisosAltura.setOnClickListener(this);
        btnPRLPermisosConfinados=view.findViewById(R.id.btnMenuPRLPermisosConfinados);
        btnPRLPermisosConfinados.setOnClickListener(this);
        return view;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnMenuPRLPermisosAmianto:
                // Asbestos goes straight to its permit screen, with no intermediate menu.
                PermisosAmiantoFragment fAmianto= new PermisosAmiantoFragment();
                fAmianto.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fAmianto)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuPRLPermisosAltura:
                // Opens a further submenu, which in turn passes these same arguments on to the
                // height permit and verification screens.
                MenuPRLAlturaFragment fAltura= new MenuPRLAlturaFragment();
                fAltura.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fAltura)
                        .addToBackStack(null)
                        .commit();
                break;

            case R.id.btnMenuPRLPermisosConfinados:
                // Opens the combined confined-space and water-tank submenu, whose four screens
                // also receive this bundle.
                MenuPRLConfinadosYDepositoFragment fConfinados= new MenuPRLConfinadosYDepositoFragment();
                fConfinados.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fConfinados)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }
}
