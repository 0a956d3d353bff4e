/*
 * Shows a list of document titles and opens the tapped one as a link in whichever installed app
 * handles viewing it. The titles are converted for display when the view is built, and the tapped
 * row's position picks the matching file name, which is appended to the PDF server's path. One
 * position instead opens its own full link. The fragment downloads nothing itself: the receiving
 * app fetches the URL, and a tap does nothing when no app can handle the link.
 */
package me.zalvivan.dan.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import gov.rrdmyanmar.dan.R;

import me.zalvivan.dan.mdetect.MyanmarFontHelper;

public class PdfFragment extends Fragment {


    /**
     * No arguments bundle is set, since everything the list needs sits in the two array fields and
     * each new instance gets its own copies.
     */
    public static PdfFragment newInstance() {

        return new PdfFragment();

    }

    /**
     * titles and fileNames are parallel arrays: a list position indexes both, so they must keep
     * the same length and order. The titles are passed through toDisplayTexts before being shown.
     */
    String[] titles = new String[]{
            "\u101e\u1018\u102c\u101d\u1018\u1031\u1038\u1021\u1014\u1039\u1010\u101b\u102c\u101a\u103a\u1015\u100a\u102c\u1015\u1031\u1038\u1000\u100f\u1039\u100d\u1006\u102d\u102f\u1004\u103a\u101b\u102c \u1005\u102e\u1019\u1036\u1001\u1014\u1037\u103a\u1001\u103d\u1032\u1019\u103e\u102f \u1025\u1015\u1012\u1031",
            "\u101e\u1018\u102c\u101d\u1018\u1031\u1038\u1021\u1014\u1039\u1010\u101b\u102c\u101a\u103a\u1006\u102d\u102f\u1004\u103a\u101b\u102c \u1005\u102e\u1019\u1036\u1001\u1014\u1037\u103a\u1001\u103d\u1032\u1019\u103e\u102f \u1014\u100a\u103a\u1038\u1025\u1015\u1012\u1031",
            "\u1018\u1031\u1038\u1021\u1014\u1039\u1010\u101b\u102c\u101a\u103a\u1000\u103c\u1031\u102c\u1004\u1037\u103a \u1011\u102d\u1001\u102d\u102f\u1000\u103a\u1014\u102d\u102f\u1004\u103a\u1001\u103c\u1031 \u101c\u103b\u103e\u1031\u102c\u1037\u1001\u103b\u101b\u1031\u1038\u1006\u102d\u102f\u1004\u103a\u101b\u102c \u1006\u1014\u103a\u1012\u102d\u102f\u1004\u103a\u1038\u1019\u1030\u1018\u1031\u102c\u1004\u103a",
            "ASEAN Disaster Recovery Reference Guide",
            "Myanmar National Framework for Community Disaster Resilience",
            "\u1027\u101b\u102c\u101d\u1010\u102e\u1010\u102d\u102f\u1004\u103a\u1038\u1012\u1031\u101e\u1000\u103c\u102e\u1038 \u101c\u1015\u103d\u1010\u1039\u1010\u102c\u1019\u103c\u102d\u102f\u1037\u1014\u101a\u103a \u101e\u1018\u102c\u101d\u1018\u1031\u1038\u1021\u1014\u1039\u1010\u101b\u102c\u101a\u103a\u1006\u102d\u102f\u1004\u103a\u101b\u102c \u1005\u102e\u1019\u1036\u1001\u1014\u1037\u103a\u1001\u103d\u1032\u1019\u103e\u102f \u101c\u102f\u1015\u103a\u1004\u1014\u103a\u1038\u1005\u102e\u1019\u1036\u1001\u103b\u1000\u103a",
            "\u1019\u103c\u102d\u102f\u1037\u1014\u101a\u103a\u101e\u1018\u102c\u101d\u1018\u1031\u1038\u1005\u102e\u1019\u1036\u1001\u1014\u1037\u103a\u1001\u103d\u1032\u1019\u103e\u102f \u101c\u102f\u1015\u103a\u1004\u1014\u103a\u1038\u1005\u102e\u1019\u1036\u1001\u103b\u1000\u103a\u101b\u1031\u1038\u1006\u103d\u1032\u101b\u1031\u1038\u101c\u1019\u103a\u1038\u100a\u103d\u103e\u1014\u103a",
            "\u1019\u103c\u1014\u103a\u1019\u102c\u1014\u102d\u102f\u1004\u103a\u1004\u1036\u1018\u1031\u1038\u1021\u1014\u1039\u1010\u101b\u102c\u101a\u103a\u1000\u103c\u1031\u102c\u1004\u1037\u103a \u1011\u102d\u1001\u102d\u102f\u1000\u103a\u1006\u102f\u1036\u1038\u101b\u103e\u102f\u1036\u1038\u1014\u102d\u102f\u1004\u103a\u1001\u103c\u1031 \u101c\u103b\u103e\u1031\u102c\u1037\u1001\u103b\u101b\u1031\u1038\u101c\u102f\u1015\u103a\u1004\u1014\u103a\u1038\u1005\u102e\u1019\u1036\u1001\u103b\u1000\u103a (\u1042\u1040\u1041\u1047)"
    };
    /**
     * Entry 6 is empty because position 6 opens its own full link rather than a file on the PDF
     * server. Every other name is appended to that server's pdfs path.
     */
    String[] fileNames = new String[]{
            "dm_law_user_version.pdf",
            "mm_version_of_dm_rules.pdf",
            "sendai_framework_for_disaster_risk_reduction.pdf",
            "asean_reference_guide.pdf",
            "community_disaster_resilience_english.pdf",
            "compressed_labutta_tdmpresize.pdf",
            "",
            "MAPDRR_2017.pdf"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like the list titles, the activity title goes through the font helper before display. It
        // is set in onCreate, so it is applied each time the fragment is created, before any view
        // exists.
        getActivity().setTitle(MyanmarFontHelper.toDisplayText("\u1015\u100a\u102c\u1015\u1031\u1038\u1000\u100f\u1039\u100d"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_pdf, container, false);
        ListView lv = v.findViewById(R.id.lv);

        // The field itself is replaced by the converted array, while fileNames is left as is. The
        // conversion works element by element, so a row's position still lines up with the same
        // index in fileNames.
        titles = MyanmarFontHelper.toDisplayTexts(titles);

        // ArrayAdapter with only a layout id puts each title into that layout's root view, which
        // therefore has to be a TextView. Each row shows one title in array order.
        lv.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_text, titles));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is the row index and is used directly as the array index. The long id is
            // ignored.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 6 matches the empty fileNames entry.
                if (position == 6) {
                    String url = "http://www.themimu.info/sites/themimu.info/files/documents/Guideline_TownshipDisasterManagementPlan_RRD-GAD_Sep10_MMR.pdf";
                    // ACTION_VIEW on an http Uri lets the system choose the handler, such as a
                    // browser or a PDF viewer, instead of this app opening the file.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // resolveActivity returns null when no installed app can open the link. The
                    // tap then does nothing instead of throwing ActivityNotFoundException.
                    if (i.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(i);
                    }
                } else {
                    // For example, position 0 opens pdfs/dm_law_user_version.pdf on the server.
                    String url = "http://203.0.113.10/pdfs/" + fileNames[position];
                    // This branch builds the same view intent as the one above. Only the way the
                    // URL is formed differs, so a change to intent handling has to be made in both
                    // branches.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    if (i.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(i);
                    }
                }
            }
        });


        return v;

    }
}
