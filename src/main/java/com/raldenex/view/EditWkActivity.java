/*
 * Reuses the certificate editor for a second certificate type: the initializer below swaps layout,
 * view ids and texts, and the two overrides read existing pictures from the record's proFiles and
 * upload into proFiles instead.
 */
package com.raldenex.view;

import com.app.raldenex.R;
import com.raldenex.bean.DoctorInfoBase;
import com.raldenex.bean.FileInfo;
import com.raldenex.bean.ProFiles;
import com.raldenex.bean.QualificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑执业证书：与资格证书相同，图片取自档案的proFiles
 */
public class EditWkActivity extends EditSnActivity {
	{
		// Instance initializers run after the superclass fields are set but before onCreate, so
		// these values are the ones used.
		layout = R.layout.editwkinfo;
		addId = R.id.docconfirm_wk_ib;
		gvId = R.id.docconfirm_work_gv;
		title = "编辑执业证书";
		name = "执业证书";
	}

	@Override
	protected List<String> paths(DoctorInfoBase info) {
		List<String> paths = new ArrayList<String>();
		if (info != null && info.getProFiles() != null) {
			for (ProFiles f : info.getProFiles()) {
				paths.add(f.getPath());
			}
		}
		return paths;
	}

	@Override
	protected void setFiles(QualificationInfo qinfo, List<FileInfo> files) {
		qinfo.setProFiles(files);
	}
}
