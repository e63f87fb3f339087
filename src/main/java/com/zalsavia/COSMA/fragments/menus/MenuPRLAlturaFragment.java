/*
 * Submenu for work at height with two plain Buttons, one leading to permits and one to
 * verifications. Each opens its screen in R.id.flContenedor on the back stack and gives it this
 * fragment's own arguments.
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
import com.zalsavia.COSMA.fragments.prls.PermisosAlturaTrabajoFragment;
import com.zalsavia.COSMA.fragments.prls.VerificacionesAlturaTrabajoFragment;

public class MenuPRLAlturaFragment extends Fragment implements View.OnClickListener {

    private Button btnPermiso,btnVerificacion;
    public MenuPRLAlturaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_prl_altura, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.permisoVerificacionAltura);

        // Both buttons use this fragment as their click listener; onClick tells them apart by the
        // view ids set here.
        btnPermiso= view.findViewById(R.id.btnMenuPermisosPRLAlturaAltura);
        btnVerificacion= view.findViewById(R.id.btnMenuPRLPermisosAlturaSeguridad);

        btnPermiso.setOnClickListener(this);
        btnVerificacion.setOnClickListener(this);

        return view;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Each branch passes the bundle received from MenuPRLPermisosFragment straight on, so the
        // target screen sees the same arguments as this menu.
        switch (v.getId()){
            case R.id.btnMenuPermisosPRLAlturaAltura:
                PermisosAlturaTrabajoFragment fPA = new PermisosAlturaTrabajoFragment();
                fPA.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, fPA)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.btnMenuPRLPermisosAlturaSeguridad:
                VerificacionesAlturaTrabajoFragment fVA= new VerificacionesAlturaTrabajoFragment();
                fVA.setArguments(getArguments());
                getFragmentManager().beginTransaction().replace(R.id.flContenedor, fVA)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }
}
