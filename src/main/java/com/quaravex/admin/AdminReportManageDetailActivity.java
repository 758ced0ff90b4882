/*
 * Shows one reported item, chosen by the "position" extra from MsgManager's admin report list: its
 * title, its first image and an expandable list with one group per report type 1 to 4. Each group
 * header shows the selected report's own count for that type. Its children list every report in
 * the admin list that shares the selected report's mid and has a nonzero count of that type, each
 * with its formatted add time. setReportTypeTitle and setAllTypeCountList must both run before the
 * adapter is built and in the same type order, since group i of reportTypeList is paired with
 * child list i of reportAllTypeCountList.
 */
package com.quaravex.admin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.quaravex.common.MsgManager;
import com.quaravex.common.Reports;
import com.quaravex.common.TimeHelper;
import com.quaravex.mobileclient.R;

import fentavex.android.common.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminReportManageDetailActivity extends Activity implements
		View.OnClickListener {

	private ImageView titlebarBack;
	private ImageView detailImg;
	private TextView detailTitle;
	private ExpandableListView expandableListView;
	private SimpleExpandableListAdapter expandableListAdapter;
	private Reports res;
	private int position;
	/**
	 * Outer index is the group, types 1 to 4 at indexes 0 to 3; each inner map holds "data" and
	 * "reportCount" for one child row.
	 */
	private List<List<Map<String, String>>> reportAllTypeCountList; // 所有举报类型与对应的所有时间与举报次数
	private List<Map<String, String>> reportTypeList; // 举报的类型集合(res.num[i]表示类型i的个数,i:1-4)
	/**
	 * Working map for setReportTypeTitle; a fresh map is made before each group so that the four
	 * list entries are distinct objects.
	 */
	private Map<String, String> reportTypeMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.admin_report_manage_detail);
		super.onCreate(savedInstanceState);

		reportAllTypeCountList = new ArrayList<List<Map<String, String>>>();
		reportTypeList = new ArrayList<Map<String, String>>();
		reportTypeMap = new HashMap<String, String>();

		titlebarBack = (ImageView) findViewById(R.id.adminReportManageDetail_titlebar_back);
		detailImg = (ImageView) findViewById(R.id.adminReportManageDetail_content_img);
		detailTitle = (TextView) findViewById(R.id.adminReportManageDetail_content_title);
		expandableListView = (ExpandableListView) findViewById(R.id.adminReportManageDetail_expandableListView);

		// A missing extra falls back to the first report; the index must lie within admin_res or
		// get throws.
		position = getIntent().getIntExtra("position", 0);
		res = MsgManager.getAdminInstance().admin_res.get(position);
		detailTitle.setText(res.title);
		res.loadFirstImg();
		// When loadFirstImg leaves no image, the bundled load_failed drawable is shown instead.
		if (res.getFirstImg() == null) {
			detailImg.setImageBitmap(BitmapFactory.decodeResource(detailImg
					.getResources(), R.drawable.load_failed));
		} else {
			detailImg.setImageBitmap(res.getFirstImg());
		}
		titlebarBack.setOnClickListener(this);

		setReportTypeTitle(); // 设置举报类型:1-4类型标题
		setAllTypeCountList(); // 设置每种类型的举报时间与次数的集合
		// Group rows bind "reportType" and "reportTypeCount", and child rows bind "data" and
		// "reportCount", to the text views listed in the same order.
		expandableListAdapter = new SimpleExpandableListAdapter(this,
				reportTypeList, R.layout.expandablelist_parent, new String[] {
						"reportType", "reportTypeCount" }, new int[] {
						R.id.expandablelistParent_type_tv,
						R.id.expandablelistParent_type_count_tv },
				reportAllTypeCountList, R.layout.expandablelist_child,
				new String[] { "data", "reportCount" }, new int[] {
						R.id.expandablelistChild_data_tv,
						R.id.expandablelistChild_count_tv }) {

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// 每次新建父项布局，按展开状态切换箭头图标
				View groupView = getLayoutInflater().inflate(
						R.layout.expandablelist_parent, null);
				ImageView arrowImageView = (ImageView) groupView
						.findViewById(R.id.expandablelistParent_arrow_img);
				if (isExpanded) {
					arrowImageView.setImageResource(R.drawable.list_item_arrow_1);
				} else {
					arrowImageView.setImageResource(R.drawable.list_item_arrow_0);
				}

				// Passing the freshly inflated view as convertView makes the base adapter bind the
				// group's text into it instead of creating another view, so the arrow choice is
				// kept.
				return super.getGroupView(groupPosition, isExpanded, groupView,
						parent);
			}

		};

		expandableListView.setAdapter(expandableListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adminReportManageDetail_titlebar_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 设置举报类型:1-4类型标题
	 */
	private void setReportTypeTitle() {

		// Only num[1] to num[4] are read, so num needs at least five entries; index 0 is not used.
		reportTypeMap.put("reportType",
				"1.正文或图片内容有误");
		reportTypeMap.put("reportTypeCount", res.num[1]
				+ "次");
		reportTypeList.add(reportTypeMap);

		// Without a new map here, the next puts would overwrite the map already added, and every
		// group would show the last type's text.
		reportTypeMap = new HashMap<String, String>();

		reportTypeMap.put("reportType",
				"2.低俗、不合法的内容");
		reportTypeMap.put("reportTypeCount", res.num[2]
				+ "次");
		reportTypeList.add(reportTypeMap);

		reportTypeMap = new HashMap<String, String>();

		reportTypeMap.put("reportType",
				"3.虚假诈骗等垃圾信息");
		reportTypeMap.put("reportTypeCount", res.num[3]
				+ "次");
		reportTypeList.add(reportTypeMap);

		reportTypeMap = new HashMap<String, String>();

		reportTypeMap.put("reportType", "4.我有话要说");
		reportTypeMap.put("reportTypeCount", res.num[4]
				+ "次");
		reportTypeList.add(reportTypeMap);

	}

	/**
	 * 通过图片路径设置详情图片
	 * 
	 * @param imgPath
	 *            图片路径
	 */
	private void setDetailImg(String imgPath) {

		// The image path is resolved under the SD card folder through FileHelper;
		// BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
		// the view without an image.
		String filePath = FileHelper.getSdCardPath("//QuaravexClient//" + imgPath);
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		detailImg.setImageBitmap(bitmap);

	}

	/**
	 * 设置详情标题
	 * 
	 * @param title
	 */
	private void setDetailTitle(String title) {

		detailTitle.setText(title);

	}

	/**
	 * 设置所有举报类型与时间及次数集合
	 */
	private void setAllTypeCountList() {

		// Order must match setReportTypeTitle: index 0 holds type 1 through index 3 for type 4.
		reportAllTypeCountList.add(getCount1List());
		reportAllTypeCountList.add(getCount2List());
		reportAllTypeCountList.add(getCount3List());
		reportAllTypeCountList.add(getCount4List());

	}

	/**
	 * 获取举报类型1对应的日期与举报次数集合
	 * 
	 * @return
	 */
	private List<Map<String, String>> getCount1List() {
		List<Map<String, String>> reportTypeCountList = new ArrayList<Map<String, String>>();
		// Scans the whole admin list, including the selected report itself; e.g. three reports
		// with the same mid, two of them with num[1] above 0, give two child rows.
		for (int i = 0; i < MsgManager.getAdminInstance().admin_res.size(); i++) {

			Reports tmp1 = MsgManager.getAdminInstance().admin_res.get(i);
			if (tmp1.mid.equals(res.mid) && tmp1.num[1] != 0) {
				TimeHelper timehelp = new TimeHelper();
				Map<String, String> reportTypeCountMap = new HashMap<String, String>();
				// The add time is parsed and reformatted by TimeHelper for the child's date
				// column.
				String str = timehelp.dateFormat(timehelp.stringToDate(tmp1.addtime));
				reportTypeCountMap.put("data", str);
				reportTypeCountMap.put("reportCount",
						"被举报了" + tmp1.num[1] +"次");
				reportTypeCountList.add(reportTypeCountMap);
			}

		}
		return reportTypeCountList;

	}

	/**
	 * 获取举报类型2对应的日期与举报次数集合
	 * 
	 * @return
	 */
	private List<Map<String, String>> getCount2List() {
		List<Map<String, String>> reportTypeCountList = new ArrayList<Map<String, String>>();

		// Same scan as getCount1List, but filtered and counted on num[2].
		for (int i = 0; i < MsgManager.getAdminInstance().admin_res.size(); i++) {

			Reports tmp1 = MsgManager.getAdminInstance().admin_res.get(i);
			if (tmp1.mid.equals(res.mid) && tmp1.num[2] != 0) {
				TimeHelper timehelp = new TimeHelper();
				Map<String, String> reportTypeCountMap = new HashMap<String, String>();
				String str = timehelp.dateFormat(timehelp.stringToDate(tmp1.addtime));
				reportTypeCountMap.put("data", str);
				reportTypeCountMap.put("reportCount",
						"被举报了" + tmp1.num[2] +"次");
				reportTypeCountList.add(reportTypeCountMap);
			}

		}
		return reportTypeCountList;

	}

	/**
	 * 获取举报类型3对应的日期与举报次数集合
	 * 
	 * @return
	 */
	private List<Map<String, String>> getCount3List() {
		List<Map<String, String>> reportTypeCountList = new ArrayList<Map<String, String>>();
		// Same scan, filtered and counted on num[3].
		for (int i = 0; i < MsgManager.getAdminInstance().admin_res.size(); i++) {

			Reports tmp1 = MsgManager.getAdminInstance().admin_res.get(i);
			if (tmp1.mid.equals(res.mid) && tmp1.num[3] != 0) {
				TimeHelper timehelp = new TimeHelper();
				Map<String, String> reportTypeCountMap = new HashMap<String, String>();
				String str = timehelp.dateFormat(timehelp.stringToDate(tmp1.addtime));
				reportTypeCountMap.put("data", str);
				reportTypeCountMap.put("reportCount",
						"被举报了" + tmp1.num[3] +"次");
				reportTypeCountList.add(reportTypeCountMap);
			}

		}
		return reportTypeCountList;

	}

	/**
	 * 获取举报类型4对应的日期与举报次数集合
	 * 
	 * @return
	 */
	private List<Map<String, String>> getCount4List() {
		List<Map<String, String>> reportTypeCountList = new ArrayList<Map<String, String>>();
		// Same scan, filtered and counted on num[4], the "我有话要说" type.
		for (int i = 0; i < MsgManager.getAdminInstance().admin_res.size(); i++) {

			Reports tmp1 = MsgManager.getAdminInstance().admin_res.get(i);
			if (tmp1.mid.equals(res.mid) && tmp1.num[4] != 0) {
				TimeHelper timehelp = new TimeHelper();
				Map<String, String> reportTypeCountMap = new HashMap<String, String>();
				String str = timehelp.dateFormat(timehelp.stringToDate(tmp1.addtime));
				reportTypeCountMap.put("data", str);
				reportTypeCountMap.put("reportCount",
						"被举报了" + tmp1.num[4] + "次");
				reportTypeCountList.add(reportTypeCountMap);
			}

		}
		return reportTypeCountList;

	}

}
