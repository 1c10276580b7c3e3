/*
 * Lists services a worker can pick and price, with each row driven by a state (SELECTED,
 * UNSELECTED, EDIT or SAVED) held on its ServiceModel. Taps on a row's selection icon, save button
 * or edit icon change the model's state, selection flag and hourly rate in
 * ServiceViewHolder.onClick. That method then rebinds the row, and onBindViewHolder reads the
 * state back to decide which of the rate input, rate text and edit icon show. The models carry all
 * row state, and views are only redrawn from them. Items typed 60 get an empty row, and any type
 * other than 3 or 60 gets a progress row.
 */
package com.apps.ondemand.app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ServiceModel;
import com.apps.ondemand.app.data.models.ServiceStateEnum;
import com.apps.ondemand.common.model.ListItem;
import com.apps.ondemand.common.base.BaseActivity;
import com.apps.ondemand.common.base.recycler_view.BaseRecyclerAdapter;
import com.apps.ondemand.common.base.recycler_view.BaseViewHolder;
import com.apps.ondemand.common.base.recycler_view.RecyclerItemListener;
import com.apps.ondemand.common.utils.ErrorEditText;
import com.apps.ondemand.common.utils.CommonUtils;
import com.apps.ondemand.common.utils.ImageLoader;

import java.util.List;

public class ServiceAdapter extends BaseRecyclerAdapter {
    BaseActivity activity;

    public ServiceAdapter(BaseActivity context, List<ListItem> items, RecyclerItemListener l) {
        super(items, l);
        activity = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Type 3 gives a service row. As in getItemViewType, the item's own type decides the layout.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        BaseViewHolder viewHolder;
        if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_service, parent, false);

            viewHolder = new ServiceViewHolder(view);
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
        if (holder instanceof ServiceViewHolder) {
            ServiceViewHolder serviceHolder = (ServiceViewHolder) holder;
            ServiceModel service = (ServiceModel) getItem(position);

            // The image is requested at the dimen_50 size, converted from the dimension resource
            // to whole pixels.
            ImageLoader.loadImage(activity, serviceHolder.serviceImage, service.getServiceImage(), (int) activity.getResources().getDimension(R.dimen.dimen_50));
            serviceHolder.nameView.setText(service.getServiceName());
            serviceHolder.descriptionView.setText(service.getServiceDescription());

            serviceHolder.selectedIcon.setSelected(service.isSelected());
            // A zero rate stands for no rate entered, so both the input and the text are blanked.
            // This also clears text left behind by a recycled row.
            if (service.getServiceHourlyRate() == 0) {
                serviceHolder.rateInput.setText("");
                serviceHolder.rateView.setText("");
            } else {
                serviceHolder.rateInput.setText(String.valueOf(service.getServiceHourlyRate()));
                // Moves the cursor after the filled-in rate, so further typing appends to it.
                serviceHolder.rateInput.setSelection(serviceHolder.rateInput.getText().length());
                // The rate text is the formatted price with "/hr" appended. It is filled in for
                // every state, even though only SAVED shows it.
                serviceHolder.rateView.setText(CommonUtils.formatPrice(service.getServiceHourlyRate()) + "/hr");
            }

            // SELECTED and EDIT look the same and show the input. UNSELECTED hides all three rate
            // views, and SAVED shows the rate text with its edit icon. A state matching none of
            // these leaves whatever visibilities the holder last had.
            if (service.getState() == ServiceStateEnum.SELECTED) {
                serviceHolder.rateLayout.setVisibility(View.VISIBLE);
                serviceHolder.rateView.setVisibility(View.GONE);
                serviceHolder.editIcon.setVisibility(View.GONE);
            } else if(service.getState() == ServiceStateEnum.UNSELECTED) {
                serviceHolder.rateLayout.setVisibility(View.GONE);
                serviceHolder.rateView.setVisibility(View.GONE);
                serviceHolder.editIcon.setVisibility(View.GONE);
            } else if (service.getState() == ServiceStateEnum.EDIT) {
                serviceHolder.rateLayout.setVisibility(View.VISIBLE);
                serviceHolder.rateView.setVisibility(View.GONE);
                serviceHolder.editIcon.setVisibility(View.GONE);
            } else if (service.getState() == ServiceStateEnum.SAVED) {
                serviceHolder.rateLayout.setVisibility(View.GONE);
                serviceHolder.rateView.setVisibility(View.VISIBLE);
                serviceHolder.editIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ServiceViewHolder extends BaseViewHolder {
        private LinearLayout serviceLayout;
        private ImageView selectedIcon;

        private ImageView serviceImage;
        private TextView nameView;
        private TextView descriptionView;
        private TextView rateView;
        private ImageView editIcon;
        private LinearLayout rateLayout;
        private ErrorEditText rateInput;
        private Button saveButton;

        public ServiceViewHolder(View view) {
            super(view);

            serviceLayout = (LinearLayout) view.findViewById(R.id.ll_service);
            selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
            serviceImage = (ImageView) view.findViewById(R.id.iv_service);
            nameView = (TextView) view.findViewById(R.id.tv_service_name);
            descriptionView = (TextView) view.findViewById(R.id.tv_service_desc);
            rateView = (TextView) view.findViewById(R.id.tv_hourly_rate);

            editIcon = (ImageView) view.findViewById(R.id.iv_edit_icon);
            rateLayout = (LinearLayout) view.findViewById(R.id.ll_hourly_rate);
            rateInput = (ErrorEditText) view.findViewById(R.id.et_hourly_rate);
            saveButton = (Button) view.findViewById(R.id.btn_save);

            selectedIcon.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            editIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            // The keyboard is closed on any of the three taps, before the model changes.
            CommonUtils.hideKeyboard(activity);
            // The position is read at tap time, so the model matches the row as it now stands in
            // the list.
            int position = getAdapterPosition();

            ServiceModel serviceModel = (ServiceModel) ServiceAdapter.this.getItem(position);

            switch (v.getId()) {
                case R.id.iv_selected:
                    // Deselecting also resets the rate to 0, so selecting again starts with an
                    // empty input and no rate text.
                    if (serviceModel.isSelected()) {
                        serviceModel.setState(ServiceStateEnum.UNSELECTED);
                        serviceModel.setServiceHourlyRate(0);
                        serviceModel.setSelected(false);
                    } else {
                        serviceModel.setState(ServiceStateEnum.SELECTED);
                        serviceModel.setSelected(true);
                    }
                    break;
                case R.id.btn_save:
                    String rate = rateInput.getText().toString();
                    if (TextUtils.isEmpty(rate)) {
                        // An empty error string marks the field as in error without adding text of
                        // its own. The snackbar carries the message.
                        rateInput.setError("");
                        activity.showSnackbarRes(R.string.error_empty_hourly_rate);
                        // Returning here skips the rebind, so what the user typed stays in the
                        // field.
                        return;
                    }

                    // The value is compared as a number, so "0", "0.0" and "00" are all rejected
                    // as zero, and so is text that is no number, such as "." alone.
                    if (!CommonUtils.isDecimal(rate) || Float.parseFloat(rate) == 0) {
                        rateInput.setError("");
                        activity.showSnackbarRes(R.string.error_empty_hourly_rate);
                        return;
                    }
                    // The rate is stored only after both checks pass. For example, "12.5" is
                    // stored as 12.5 and the row moves to SAVED, where the rate shows as text with
                    // the edit icon.
                    serviceModel.setServiceHourlyRate(Double.parseDouble(rate));
                    serviceModel.setState(ServiceStateEnum.SAVED);
                    break;
                case R.id.iv_edit_icon:
                    // Editing keeps the stored rate, so the rebind refills the input with it.
                    serviceModel.setState(ServiceStateEnum.EDIT);
                    break;
            }

            // Rebinding just this row applies the new state through onBindViewHolder.
            ServiceAdapter.this.notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }
}
