/*
 * Shows squares in a grid fetched through SquareListDao. The first load starts once the activity
 * is created and uses the loading animation; while the fragment is started, a String event on the
 * default EventBus equal to its simple class name reloads without it. A successful result groups
 * the items by parent id into squareItems, which backs the grid adapter. Tapping a cell opens
 * SubjectTabActivity for that item. Loading, error and cleared states go through the host, cast to
 * MainActivity.
 */
package com.jalvonex.zbzfactory.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalroVia.bean.BaseBean;
import de.greenrobot.event.EventBus;
import com.jalroVia.logging.ActivityUtil;
import com.jalroVia.network.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.jalroVia.ui.BaseFragment;
import com.jalvonex.zbzfactory.R;
import com.jalvonex.zbzfactory.adapter.SquareListAdapter;
import com.jalvonex.zbzfactory.bean.SquareListBean;
import com.jalvonex.zbzfactory.network.SquareListDao;
import com.jalvonex.zbzfactory.ui.activity.MainActivity;
import com.jalvonex.zbzfactory.ui.activity.SubjectTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SquareTabFragment extends BaseFragment implements ResponseListener {
    GridView gridView;
    private SquareListAdapter gridAdapter;
    private SquareListDao squarePresenter;
    /**
     * The grid adapter is built on this list and the click handler indexes it by grid position, so
     * cell order and click target match.
     */
    private ArrayList<SquareListBean.SquareItemBean> squareItems = new ArrayList<SquareListBean.SquareItemBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.square_tab_fragment, container, false);
        gridView = (GridView)rootView.findViewById(R.id.square_gridview);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        squarePresenter = new SquareListDao();
        squarePresenter.setListener(this);
        // The first load uses the loading animation; reloads from the event bus pass false.
        loadSquares(true);
    }

    private void loadSquares(boolean loadingAnimation) {
        Map<String, String> parameters = new HashMap<String, String>();
        // The request carries no parameters, and its id 100 is the only id onRequestResult
        // handles.
        squarePresenter.fetchSquareList(100, parameters, loadingAnimation);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    public void onEventMainThread(String tag) {
        // Only the String SquareTabFragment starts a reload; other tags posted on the bus are
        // ignored.
        if (tag.equals(this.getClass().getSimpleName())) {
            loadSquares(false);
        }
    }

    @Override
    public void onRequestResult(int requestId, BaseBean result) {
        if (result == null) {
            ((MainActivity) getActivity()).showError();
        } else {
            switch (requestId) {
                case 100:
                    SquareListBean squareListBean = (SquareListBean)result;
                    if (squareListBean != null && squareListBean.getData() != null && !squareListBean.getData().isEmpty()) {
                        groupItemsByParent(squareListBean.getData());
                        // Each successful result sets a new adapter and click listener, replacing
                        // those of the previous load.
                        if (squareItems.size() >0) {
                            gridAdapter = new SquareListAdapter(getActivity(), squareItems);
                            gridView.setAdapter(gridAdapter);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    // The tapped item's id and name go to SubjectTabActivity as
                                    // menu_id and menu_name.
                                    bundle.putString("menu_id", squareItems.get(position).getId());
                                    bundle.putString("menu_name", squareItems.get(position).getName());
                                    ActivityUtil.startActivity(getActivity(), SubjectTabActivity.class, bundle);
                                }
                            });
                        }
                        ((MainActivity)getActivity()).clearState();
                    } else {
                        ((MainActivity)getActivity()).showError();
                    }
                    break;
            }
        }
    }

    /**
     * 根据父ID 将条目分组后加入列表
     */
    private void groupItemsByParent(ArrayList<SquareListBean.SquareItemBean> squareItems) {
        // Items are keyed by parent id; an item whose parent id is null lands under the null key,
        // which HashMap allows.
        HashMap<String, ArrayList<SquareListBean.SquareItemBean>> hashMap = new HashMap<String, ArrayList<SquareListBean.SquareItemBean>>();
        // 父ID 为key 加入其中
        for (SquareListBean.SquareItemBean bean: squareItems) {
            if (hashMap.get(bean.getParent_id()) == null) {
                ArrayList<SquareListBean.SquareItemBean> squareItemBeans = new ArrayList<SquareListBean.SquareItemBean>();
                squareItemBeans.add(bean);
                hashMap.put(bean.getParent_id(), squareItemBeans);
            } else {
                ArrayList<SquareListBean.SquareItemBean> squareItemBeans = hashMap.get(bean.getParent_id());
                squareItemBeans.add(bean);
                hashMap.put(bean.getParent_id(), squareItemBeans);
            }
        }
        // 转化成list
        // A reload replaces the entries of the earlier load.
        this.squareItems.clear();
        // Groups come out in HashMap iteration order, not in the order their parents first appear;
        // inside a group, items keep their input order. For input A(p1), B(p2), C(p1), A and C end
        // up next to each other in that order.
        for (Map.Entry<String, ArrayList<SquareListBean.SquareItemBean>> entry: hashMap.entrySet()) {
            // This appends to the field, not to the parameter that shares its name.
            this.squareItems.addAll(entry.getValue());
        }
    }

    /**
     * Request start shows the host's loading state, and any request error shows its error state.
     */
    @Override
    public void onRequestStart(int requestId) {
        ((MainActivity) getActivity()).showLoading();

    }

    @Override
    public void onRequestError(VolleyError error, int requestId) {
        ((MainActivity) getActivity()).showError();

    }
}
