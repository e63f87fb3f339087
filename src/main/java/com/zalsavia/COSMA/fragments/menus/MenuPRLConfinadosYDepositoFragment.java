/*
 * Submenu for confined spaces and water tanks with four buttons, two for permits and two for
 * verifications. Each branch builds the target fragment, gives it this fragment's own arguments
 * and replaces the contents of R.id.flContenedor, adding the change to the back stack so Back
 * returns here.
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
import com.zalsavia.COSMA.fragments.prls.PermisosConfinadosFragment;
import com.zalsavia.COSMA.fragments.prls.PermisosDepositosAguaFragment;
import com.zalsavia.COSMA.fragments.prls.VerificacionesConfinadosFragment;
import com.zalsavia.COSMA.fragments.prls.VerificacionesDepositoFragment;

public class MenuPRLConfinadosYDepositoFragment extends Fragment implements View.OnClickListener{
    private Button btnPermisosConfinados,btnVerificacionConfinados,btnVerificacionDeposito,btnPermisosDepositosAgua;
    public MenuPRLConfinadosYDepositoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_prl_confinados, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.permisoVerificacionConfinados);

        // All four buttons use this fragment as their click listener; btnPermisosDepositosAgua is
        // bound last, after the other three, but the order of binding has no effect on clicks.
        btnPermisosConfinados=view.findViewById(R.id.btnMenuPRLPermisosConfinados);
        btnVerificacionConfinados=view.findViewById(R.id.btnMenuPRLVerificacionConfinados);
        btnVerificacionDeposito=view.findViewById(R.id.btnMenuPRLVerificacionDeposito);
        btnPermisosConfinados.setOnClickListener(this);
        btnVerificacionConfinados.setOnClickListener(this);
        btnVerificacionDeposito.setOnClickListener(this);
        btnPermisosDepositosAgua=view.findViewById(R.id.btnMenuPRLPermisosDepositosAgua);
        btnPermisosDepositosAgua.setOnClickListener(this);
        return view;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every case follows the same steps: new fragment, same arguments, replace, back stack,
        // commit. A new button needs its view id bound in onCreateView and a case added here.
        switch (v.getId()){
            case R.id.btnMenuPRLPermisosConfinados:
                PermisosConfinadosFragment fPC= new PermisosConfinadosFragment();
                // Passing getArguments() on unchanged carries the bundle from the main menu,
                // through the PRL menus, down to this screen.
                fPC.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fPC)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuPRLVerificacionConfinados:
                VerificacionesConfinadosFragment fVC= new VerificacionesConfinadosFragment();
                fVC.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fVC)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuPRLVerificacionDeposito:
                VerificacionesDepositoFragment fVD= new VerificacionesDepositoFragment();
                fVD.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fVD)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuPRLPermisosDepositosAgua:
                PermisosDepositosAguaFragment fPDA= new PermisosDepositosAguaFragment();
                fPDA.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor,fPDA)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }
}
