/*
 * Lists certificate entries, each with a front image and a title, in a RecyclerView.
 * onBindViewHolder shows either an upload placeholder or the stored image, depending on whether
 * the front-side value is a valid URL, and decides whether a delete icon shows. The title field
 * writes each edit straight into its ServiceCertificateModel through a text watcher. Taps on the
 * image or the delete icon go to the listener along with the tapped view's id, and uploading and
 * removing are left to that listener.
 */
package com.apps.ondemand.app.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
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
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.utils.ErrorEditText;
import com.apps.ondemand.common.utils.VizImageView;

import java.util.List;

public class ServiceCertificateAdapter extends BaseRecyclerAdapter {
    Context context;

    public ServiceCertificateAdapter(Context context, List<ListItem> items, RecyclerItemListener l) {
        super(items, l);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        BaseViewHolder viewHolder;
        // Type 10 gives a certificate row, 60 an empty row, and any other type a progress row.
        if (viewType == 10) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_service_certificates, parent, false);

            viewHolder = new CertificateViewHolder(view);
        } else if (viewType == 60) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty, parent, false);
            viewHolder =  new EmptyViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_progress, parent, false);
            viewHolder =  new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    public class ProgressViewHolder extends BaseViewHolder {
        private ProgressViewHolder(View view) {
            super(view);
        }
    }

    public class EmptyViewHolder extends BaseViewHolder {
        private TextView messageView;

        private EmptyViewHolder(View view) {
            super(view);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            messageView.setText("");
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof CertificateViewHolder) {
            CertificateViewHolder certificateHolder = (CertificateViewHolder) holder;
            ServiceCertificateModel certificate = (ServiceCertificateModel) getItem(position);

            // Rows without a valid URL ask for a document numbered from 1, so the third row reads
            // the please-add text followed by " 3". The title label stays visible on these rows.
            if (!URLUtil.isValidUrl(certificate.getProfessionalDocsFront())) {
                certificateHolder.titleLabel.setText(context.getString(R.string.str_please_add)+ " "+ (position + 1));
                certificateHolder.uploadImage.loadImage(R.drawable.upload_front_side, false);
                certificateHolder.titleLabel.setVisibility(View.VISIBLE);
            } else {
                // Once an image URL is set, the label is hidden and the title is only seen in
                // titleInput.
                certificateHolder.uploadImage.loadImage(certificate.getProfessionalDocsFront(), false);
                certificateHolder.titleLabel.setText(certificate.getProfessionalDocsTitle());
                certificateHolder.titleLabel.setVisibility(View.GONE);
            }

            // only newly added (unsaved) certificates can be deleted, and at least one must remain
            if (getItemCount() > 1 && TextUtils.isEmpty(certificate.getId())) {
                certificateHolder.deleteImage.setVisibility(View.VISIBLE);
            } else {
                certificateHolder.deleteImage.setVisibility(View.GONE);
            }

            // Setting the text also fires titleWatcher, which writes the text back into the model.
            certificateHolder.titleInput.setText(certificate.getProfessionalDocsTitle());
        }
    }

    private class CertificateViewHolder extends BaseViewHolder {
        private TextView titleLabel;
        /**
         * Left package-visible, unlike the other views of this holder.
         */
        ErrorEditText titleInput;
        private VizImageView uploadImage;
        private ImageView deleteImage;

        public CertificateViewHolder(View view) {
            super(view);

            titleLabel = (TextView) view.findViewById(R.id.tv_document_title);
            titleInput = (ErrorEditText) view.findViewById(R.id.et_document_title);
            uploadImage = (VizImageView) view.findViewById(R.id.iv_upload_image);
            deleteImage = (ImageView) view.findViewById(R.id.iv_delete_image);

            uploadImage.setOnClickListener(this);
            deleteImage.setOnClickListener(this);

            // titleWatcher is already set at this point, because field initializers run right
            // after super(view) and before the rest of this constructor.
            titleInput.addTextChangedListener(titleWatcher);
        }

        TextWatcher titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The position is looked up on each change, so a recycled holder writes into the
                // item it is now bound to.
                int position = getAdapterPosition();
                ServiceCertificateModel certificateModel = ((ServiceCertificateModel) ServiceCertificateAdapter.this.getItem(position));
                // Every keystroke updates the model, so a typed title survives the row being
                // scrolled away and rebound.
                certificateModel.setProfessionalDocsTitle(editable.toString());
            }
        };

        @Override
        public void onClick(View v) {
            super.onClick(v);

            if (ServiceCertificateAdapter.this.getListener() != null) {
                // The child view id is passed so the listener can tell an upload tap from a delete
                // tap on the same row.
                ServiceCertificateAdapter.this.getListener().onItemChildClick(this, v.getId());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }
}
