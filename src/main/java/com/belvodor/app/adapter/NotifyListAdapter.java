/*
 * Binds MessageListPresenter's messages into rows with an icon, body text, divider and close
 * button. Count and items are read from the presenter on every call rather than copied. A close
 * tap hands the row's message to presenter.onMessage and then calls checkEmpty.
 */
package com.belvodor.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.protocol.MsgP;
import com.app.presenter.ImagePresenter;
import com.belvodor.app.edu.R;
import com.belvodor.app.presenter.MessageListPresenter;

/**
 * List adapter for notifications: the rows of the presenter's messages.
 */
public class NotifyListAdapter extends BaseAdapter {

	private ImagePresenter imageLoader = new ImagePresenter(-1);
	private MessageListPresenter presenter;
	private LayoutInflater inflater;

	public NotifyListAdapter(Context context, MessageListPresenter presenter) {
		this.inflater = LayoutInflater.from(context);
		this.presenter = presenter;
	}

	@Override
	public int getCount() {
		// A null list counts the same as an empty list, as in the presenter's checkEmpty.
		return presenter.getMessages() == null ? 0 : presenter.getMessages().size();
	}

	@Override
	public Object getItem(int position) {
		return presenter.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row is inflated and its views cached in a NotifyViewHolder
		// stored as its tag, while a reused row takes its holder back from the tag.
		NotifyViewHolder holder = null;
		if (convertView == null) {
			holder = new NotifyViewHolder();
			convertView = inflater.inflate(
					R.layout.fragment_home_notify_item, null);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_conver);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.dividerView = convertView
					.findViewById(com.base.app.edu.R.id.view_line);
			holder.closeButton = (ImageView) convertView
					.findViewById(R.id.iv_close);
			convertView.setTag(holder);
		} else {
			holder = (NotifyViewHolder) convertView.getTag();
		}
		final MsgP msg = presenter.getMessage(position);
		if (!TextUtils.isEmpty(msg.getIcon_url())) {
			imageLoader.displayImage(msg.getIcon_url(), holder.iconView);
		}
		holder.contentView.setText(msg.getBody());
		// The divider is hidden only on the last row and must be set visible otherwise, because a
		// recycled last row can come back in the middle of the list.
		if (position == getCount() - 1) {
			holder.dividerView.setVisibility(View.INVISIBLE);
		} else {
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so the close button acts on the message now shown
		// in this row, not the one it held before recycling.
		holder.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onMessage(msg);
				presenter.checkEmpty();
			}
		});
		return convertView;
	}

	private class NotifyViewHolder {
		private ImageView iconView;
		private TextView contentView;
		private View dividerView;
		private ImageView closeButton;
	}
}
