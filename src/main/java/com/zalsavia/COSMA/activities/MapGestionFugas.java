/*
 * Shows each leak from the list passed under "arrayGestionFuga" as a map marker and opens
 * GestionFugas_editarFragment when a marker's info window is long-pressed. Each title encodes the
 * leak number and the year of its detection date, and the long-press handler parses that title
 * back to find the matching entry, so the title format and the lookup must change together.
 */
package com.zalsavia.COSMA.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalsavia.COSMA.R;
import com.zalsavia.COSMA.fragments.GestionFugas_editarFragment;
import com.zalsavia.COSMA.lib.FechaObject;
import com.zalsavia.COSMA.model.GestionFugaObject;

import java.util.ArrayList;
import java.util.Date;

public class MapGestionFugas extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowLongClickListener {

    private GoogleMap mMap;
    private LatLng position;

    /**
     * Replaced in onCreate by the intent's parcelable list; onMapReady and onInfoWindowLongClick
     * both read it.
     */
    private ArrayList<GestionFugaObject> arrayListLocalizacion = new ArrayList<>();

    private LatLng posicionCamaraPorDefecto = new LatLng(43.501014,-8.192505);

    Bundle instance;

    private boolean mapa = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = savedInstanceState;

        getSupportActionBar().setTitle("Mapa de fugas");
        setContentView(R.layout.activity_maps);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        arrayListLocalizacion = getIntent().getParcelableArrayListExtra("arrayGestionFuga");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.clear();
        this.mMap.setOnInfoWindowLongClickListener(this);

        for (int i = 0; i < arrayListLocalizacion.size(); i++){

            int nfuga = arrayListLocalizacion.get(i).Numero;
            Float latitud = arrayListLocalizacion.get(i).Latitud;
            Float longitud = arrayListLocalizacion.get(i).Longitud;
            // The year comes from formatting the detection date with FechaObject.DateFormat and
            // passing that text to devolverAno; onInfoWindowLongClick repeats the same two calls
            // so the years compare equal.
            String fdetectada = FechaObject.DateFormat(arrayListLocalizacion.get(i).FechaDeteccion);
            int Narquivo = com.zalsavia.COSMA.lib.FechaObject.devolverAno(fdetectada);
            String situacion = arrayListLocalizacion.get(i).Situacion;
            Date freparada = arrayListLocalizacion.get(i).FechaReparacion;

            // Entries missing either coordinate get no marker and so cannot be opened from this
            // map.
            if (latitud != null && longitud != null){

                // Repaired leaks get a distinct marker colour
                if(freparada != null) {
                    this.position = new LatLng(latitud, longitud);
                    mMap.addMarker(new MarkerOptions().position(position).title("Fuga: " + nfuga + "/" + Narquivo).snippet("Fecha: " + fdetectada + "  Situación: " + situacion).icon(BitmapDescriptorFactory.defaultMarker(199.0f)));
                }else{
                    this.position = new LatLng(latitud, longitud);
                    mMap.addMarker(new MarkerOptions().position(position).title("Fuga: " + nfuga + "/" + Narquivo).snippet("Fecha: " + fdetectada + "  Situación: " + situacion));
                }
            }

                // This runs inside the loop, so the camera is sent to the fixed default position
                // at zoom 15 once per entry; with an empty list it never moves.
                this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posicionCamaraPorDefecto, 15.0f));

        }

    }

    @Override
    public void onInfoWindowLongClick(Marker marker) {

        // The title has the form "Fuga: <numero>/<año>"
        int firstInteger=marker.getTitle().indexOf(" ");
        int lastInteger=marker.getTitle().indexOf("/");

        // For a title "Fuga: 12/" followed by the year, the space is at index 5 and the slash at
        // 8, so substring(6, 8) gives "12" and the text after the slash is parsed as the year.
        String textoModificado = marker.getTitle().substring((firstInteger+1),(lastInteger));
        int anio = Integer.parseInt(marker.getTitle().substring(lastInteger + 1));

        GestionFugaObject u = null;

        // The first entry with the same number and detection year wins; if none matches, u stays
        // null and the fragment receives a null "GestionFugas" argument.
        for(int i=0;i<arrayListLocalizacion.size();i++){

            if(arrayListLocalizacion.get(i).Numero == Integer.parseInt(textoModificado)
                    && FechaObject.devolverAno(FechaObject.DateFormat(arrayListLocalizacion.get(i).FechaDeteccion)) == anio){
                u = arrayListLocalizacion.get(i);
                break;
            }
        }

        GestionFugas_editarFragment gestionFugas_editarFragment = new GestionFugas_editarFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("GestionFugas", u);
        bundle.putBoolean("mapa",mapa);
        gestionFugas_editarFragment.setArguments(bundle);
        // The edit fragment replaces the map container through the framework fragment manager and
        // is added to the back stack, so Back returns to the map.
        getFragmentManager().beginTransaction().replace(R.id.map, gestionFugas_editarFragment).addToBackStack(null).commit();


    }

}
