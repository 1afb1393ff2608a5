/*
 * Lists a contract's documents, each row showing the document name and a formatted page count.
 * Tapping a row opens DocumentActivity for that document. getView inflates a fresh row on every
 * call and ignores convertView. It then attaches a click listener that passes the contract id and
 * the document's id, page count and page size as intent extras.
 */
package com.zenlevex.cloud.sign.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.DocumentActivity;
import com.zenlevex.cloud.sign.model.DocumentInfo;

import java.util.List;

public class DocumentAdapter extends SimpleAdapter {

    private Context context;
    private int conId;
    private List<DocumentInfo> documents;

    public DocumentAdapter(Context context, int conId, List<DocumentInfo> documents) {
        // The keys docuName and docuPages pair with the two ids, but getView below fills both
        // views itself.
        super(context, documents, R.layout.listitem_document,
                new String[]{
                        "docuName",
                        "docuPages"
                },
                new int[]{
                        R.id.listitem_document_docuName,
                        R.id.listitem_document_pages,
                }
        );
        this.context = context;
        this.conId = conId;
        this.documents = documents;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.listitem_document, parent, false);
        TextView name = (TextView) view.findViewById(R.id.listitem_document_docuName);
        TextView pages = (TextView) view.findViewById(R.id.listitem_document_pages);
        DocumentInfo documentInfo = documents.get(position);
        name.setText(documentInfo.name);
        // totalPages is the argument to the app_tips_pageCount format string, so that resource
        // needs one placeholder that accepts its type.
        pages.setText(String.format(context.getString(R.string.app_tips_pageCount), documentInfo.totalPages));

        // The listener captures the final position and reads the documents list again when tapped,
        // so it uses whatever element is at that index at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DocumentActivity.class);
                // A reader of these extras must use the same names: conId, docuId, pageCount,
                // pageWidth and pageHeight.
                intent.putExtra("conId", conId);
                intent.putExtra("docuId",documents.get(position).id);
                intent.putExtra("pageCount",documents.get(position).totalPages);
                intent.putExtra("pageWidth",documents.get(position).width);
                intent.putExtra("pageHeight",documents.get(position).height);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
