package com.zalsavia.COSMA.utils;

import android.graphics.Bitmap;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;

public class SignatureTools {

    /**
     * The signature drawn on the pad as PNG bytes, the form the forms send in Base64 and decode
     * back with BitmapFactory.
     */
    public static byte[] capturarFirmar(SignaturePad signaturePad) {
        Bitmap bitmap = signaturePad.getSignatureBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
