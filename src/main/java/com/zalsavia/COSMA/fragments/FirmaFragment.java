/*
 * Screen where the user draws a signature and returns it to the deposit review screen. The Borrar
 * button clears the pad, and the Firmar button calls capturarFirmar. If the pad is empty, that
 * method shows a toast and stays on this screen. Otherwise it encodes the drawing as PNG bytes and
 * adds them to this fragment's own arguments under "firmaArrayBytes". It then hands that Bundle to
 * the fragment tagged "tagRevisionDeposito", pops the back stack and shows that fragment in
 * flContenedor.
 */
package com.zalsavia.COSMA.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalsavia.COSMA.R;

import java.io.ByteArrayOutputStream;

public class FirmaFragment extends Fragment implements View.OnClickListener, SignaturePad.OnSignedListener {

    Button btnBorrar, btnFirmar;
    SignaturePad signaturePad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firma, container, false);
        btnFirmar = (Button) rootView.findViewById(R.id.btnFirmaFragmentFirmar);
        btnBorrar = (Button) rootView.findViewById(R.id.btnFirmaFragmentBorrar);
        signaturePad = (SignaturePad) rootView.findViewById(R.id.sigPanelFirma);
        btnFirmar.setOnClickListener(this);
        btnBorrar.setOnClickListener(this);
        signaturePad.setOnSignedListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this single listener, so the view id picks the action; any other id
        // does nothing.
        switch(v.getId())
        {
            case R.id.btnFirmaFragmentBorrar:
                signaturePad.clear();
                break;

            case R.id.btnFirmaFragmentFirmar:
                capturarFirmar();
                break;
        }
    }

    /**
     * The three SignaturePad callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onStartSigning()
    {

    }

    @Override
    public void onSigned()
    {

    }

    @Override
    public void onClear()
    {

    }

    private void capturarFirmar()
    {
        // With nothing drawn, only a toast is shown and no navigation happens.
        if (signaturePad.isEmpty())
        {
            Toast.makeText(getActivity(),R.string.debe_firmar, Toast.LENGTH_LONG).show();
        } else
        {
            Bitmap interm = signaturePad.getSignatureBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes produced.
            interm.compress(Bitmap.CompressFormat.PNG,100,stream);

            RevisionDeposito_fragment revisionDepositoFragment = (RevisionDeposito_fragment) getActivity().getFragmentManager().findFragmentByTag("tagRevisionDeposito");
            Bundle arguments = this.getArguments();
            byte[] data = stream.toByteArray();
            // The bytes have already been copied into data, so the bitmap's pixel memory can be
            // released here.
            interm.recycle();

            // The signature reaches the review screen only when this fragment was opened with
            // arguments; that same Bundle is handed over, so every key the caller put in it
            // travels back along with the signature.
            if (arguments != null)
            {
                arguments.putByteArray("firmaArrayBytes",data);
                revisionDepositoFragment.setArguments(arguments);
            }
            // popBackStack with id 1 and the INCLUSIVE flag removes the back-stack entry with
            // identifier 1 and all entries above it; the following replace is not added to the
            // back stack.
            FragmentManager manager = getActivity().getFragmentManager();

            // destruye el fragmento actual
            manager.popBackStack(1,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // vuelve al anterior
            manager.beginTransaction().replace(R.id.flContenedor, revisionDepositoFragment).commit();
        }
    }
}
