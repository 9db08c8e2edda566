/*
 * Shows one bundled PDF asset, chosen by setDocType, in a vertically scrolling viewer with
 * annotations and a scroll handle. The chosen file name is written to the saved state and read
 * back in onCreate, so a recreated fragment opens the same file. The page-change and load
 * callbacks are registered on the viewer but do nothing.
 */
package com.braredex.notifisystem.Fragment.Legal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.braredex.notifisystem.R;

public class LegalPdfFragment extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {

    PDFView pdfView;

    public LegalPdfFragment(){

        // Required empty public constructor

    }

    /**
     * Must be called before the view is created, because onCreateView reads the name then. The
     * default branch leaves the name unchanged.
     */
    public void setDocType( legalType value)
    {
        switch (value){
            case Notifi_Privacy_Policy:
                assetFileName = "Notifi Privacy Policy.pdf";
                break;
            case Notifi_Terms_of_Use:
                assetFileName = "Notifi Terms of Use.pdf";
                break;
            case Premium_Service_Agreement:
                assetFileName = "Premium Service Agreement.pdf";
                break;
            default:
                break;
        }
    }

    public enum  legalType{
        Notifi_Privacy_Policy,
        Notifi_Terms_of_Use,
        Premium_Service_Agreement,
    }

    /**
     * Set only through setDocType. It is kept in the saved state, not in the arguments.
     */
    private String assetFileName = "";

    /**
     * Bundle key under which assetFileName is saved and restored.
     */
    private static final String KEY_ASSET_FILE_NAME = "assetFileName";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved name replaces the current one; if the key is missing, getString
        // falls back to the current value.
        if (savedInstanceState != null) {
            assetFileName = savedInstanceState.getString(KEY_ASSET_FILE_NAME, assetFileName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the name so that onCreate can restore it after the fragment is recreated.
        outState.putString(KEY_ASSET_FILE_NAME, assetFileName);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_legal_pdf, container, false);

        pdfView=  v.findViewById(R.id.pdf_view);

        // Opens whatever name assetFileName holds at this moment, so setDocType or a restored
        // state must come first.
        pdfView.fromAsset(assetFileName)
                .defaultPage(0)
                .enableSwipe(true)

                .swipeHorizontal(false)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(getActivity()))
                .load();


        return v;
    }

    /**
     * Required by OnPageChangeListener and registered with onPageChange; it has no body.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Required by OnLoadCompleteListener and registered with onLoad; it has no body.
     */
    @Override
    public void loadComplete(int nbPages) {

    }
}
