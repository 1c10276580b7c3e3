/*
 * Backs a recycler list of certificate documents and picks each row's layout from the item's own
 * type code. A certificate row shows either its front document image or an upload placeholder,
 * plus a label numbered from the row position. It also has an editable document title that is
 * written straight back into the model as the user types. Taps on the image or delete icon go to
 * the listener as child clicks carrying the tapped view's id, and the delete icon shows only while
 * the list has more than one item.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ServiceCertificateModel;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.utils.ErrorEditText;
import com.apps.ondemand.common.utils.VizImageView;

import java.util.List;

/**
 * The <code>CertificateAdapter> class serves
 * the data for the certificate cell to its view
 * </p>
 */
public class CertificateAdapter extends BaseRecyclerAdapter {

    Context context;

    public CertificateAdapter(Context context, List<ListItem> itemList, RecyclerItemListener itemListener) {
        super(itemList, itemListener);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Type 10 gets the certificate row, 60 the empty row, and any other code the progress row.
        if (viewType == 10) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_service_certificates, parent, false);
            holder = new CertificateViewHolder(itemView);
        } else if (viewType == 60) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty, parent, false);
            holder = new EmptyViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_progress, parent, false);
            holder = new ProgressViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only certificate rows are bound; empty and progress rows keep what their constructors
        // set.
        if (holder instanceof CertificateViewHolder) {
            CertificateViewHolder viewHolder = (CertificateViewHolder) holder;
            ServiceCertificateModel certificate = (ServiceCertificateModel) getItem(position);
            // A front link that URLUtil rejects, including an empty one, shows the upload
            // placeholder. The label number is position+1, so row 0 reads the please-add text
            // followed by 1.
            if(!URLUtil.isValidUrl(certificate.getProfessionalDocsFront())) {
                viewHolder.titleView.setText(context.getString(R.string.str_please_add) + " " + (position+1));
                viewHolder.imageView.loadImage(R.drawable.upload_front_side,false);
            } else {
                viewHolder.imageView.loadImage(certificate.getProfessionalDocsFront(),false);
                viewHolder.titleView.setText(context.getString(R.string.str_document) + " " + (position+1));
            }

            // With one item or fewer the delete icon hides, so a lone row cannot be removed from
            // here.
            if (getItemCount()>1) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            // A rebound row shows the title of the certificate it stands for now.
            viewHolder.titleInput.setText(certificate.getProfessionalDocsTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    private class CertificateViewHolder extends BaseViewHolder {

        private TextView titleView;
        private VizImageView imageView;
        private ImageView deleteButton;
        ErrorEditText titleInput;

        public CertificateViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_document_title);
            titleInput = (ErrorEditText) itemView.findViewById(R.id.et_document_title);
            imageView = (VizImageView) itemView.findViewById(R.id.iv_upload_image);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete_image);
            imageView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            // The watcher is attached once per holder, not on each bind, so it follows whichever
            // item the holder shows now.
            titleInput.addTextChangedListener(textWatcher);
        }

        /**
         * Field initializers run before the constructor body, so this watcher already exists when
         * the constructor attaches it.
         */
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The position is read on each edit, so a recycled holder writes into its current
                // item. No notify follows, so the row's other views stay as they were.
                int position = getAdapterPosition();
                ServiceCertificateModel certificate = (ServiceCertificateModel) getItem(position);
                certificate.setProfessionalDocsTitle(s.toString());
            }
        };

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Passing the view id lets the listener tell an image tap from a delete tap.
            if (getListener()!=null) getListener().onItemChildClick(this,v.getId());
        }
    }

    public class ProgressViewHolder extends BaseViewHolder {
        private ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class EmptyViewHolder extends BaseViewHolder {
        private TextView messageView;

        private EmptyViewHolder(View itemView) {
            super(itemView);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            messageView.setText("");
        }
    }

}
