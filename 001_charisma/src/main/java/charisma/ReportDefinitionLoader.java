package charisma;

import charisma.report.tblbean.ST_REPORT;
import charisma.sys.bean.AppSession;
import charisma.sys.exception.CharismaException;

import java.util.List;
import java.util.Map;

public class ReportDefinitionLoader {
	private AppSession session = null;

	public ReportDefinitionLoader(AppSession session) {
		this.session = session;
	}

	/**
	 * Builds the definition from the report's DATASRC, resolving fields within the report's
	 * SUBSYS.
	 */
	public lIIlIllllllIllII load(ST_REPORT report) throws CharismaException {
		String subSys = report.SUBSYS;

		lIIlIllllllIllII repDef = new lIIlIllllllIllII();

		lIlIIIllllIlIIll dimFieldLoader = new lIlIIIllllIlIIll(session);

		repDef._$1(dimFieldLoader._$5(
				IIIIllIIIlllllII._$6(report.DATASRC), subSys));

		List[] fields = IIIIllIIIlllllII._$7(report.DATASRC);
		repDef._$5(fields[0]);
		repDef._$2(fields[1]);

		int cnt = repDef._$10().size();
		for (int i = 0; i < cnt; i++) {
			String str = (String) repDef._$10().get(i);
			// An entry over 100 bytes in the default charset is cut to its first 50 characters.
			// For example, a 120-character ASCII name keeps 50.
			if (str.getBytes().length > 100)
				str = str.substring(0, 50);
			repDef._$10().set(i, str);
		}

		fields = IIIIllIIIlllllII._$9(report.DATASRC);
		repDef._$4(fields[0]);
		repDef._$1(fields[1]);

		cnt = repDef._$6().size();
		for (int i = 0; i < cnt; i++) {
			String str = (String) repDef._$6().get(i);
			if (str.getBytes().length > 100)
				str = str.substring(0, 50);
			repDef._$6().set(i, str);
		}

		repDef._$3(
				IIIIllIIIlllllII._$2(subSys, report.DATASRC));

		cnt = repDef._$3().size();
		for (int i = 0; i < cnt; i++) {
			String str = (String) repDef._$3().get(i);
			if (str.getBytes().length > 100)
				str = str.substring(0, 50);
			repDef._$3().set(i, str);
		}

		// All four arrays are indexed like the list from _$10, so slot i belongs to field i.
		int fieldCount = repDef._$10().size();
		Map[] arr0 = new Map[fieldCount];
		Map[] arr1 = new Map[fieldCount];
		Map[] arr2 = new Map[fieldCount];
		List[] arr3 = new List[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			String fldName = (String) repDef._$10().get(i);

			arr0[i] = dimFieldLoader._$2(subSys, fldName);

			arr1[i] = dimFieldLoader._$1(subSys, fldName);

			arr2[i] = dimFieldLoader._$3(subSys, fldName);
			arr3[i] = dimFieldLoader._$4(subSys, fldName);
		}

		repDef._$1(arr3);
		repDef._$3(arr1);
		repDef._$2(arr0);
		repDef._$1(arr2);

		return repDef;
	}

}
