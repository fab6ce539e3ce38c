package com.norvirel.auriga.taxi.utils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.AbstractDao;

public class DaoUtils {

	/**
	 * The rows whose columns all equal the given values, which are passed as SQL parameters. A
	 * null value matches a NULL column.
	 */
	public static <T> List<T> queryParametrized(AbstractDao<T, ?> dao, String[] columnNames, String[] values) {
		StringBuilder where = new StringBuilder("WHERE ");
		List<String> parameters = new ArrayList<String>();
		for (int i = 0; i < columnNames.length; i++) {
			if (i > 0) {
				where.append(" AND ");
			}
			where.append(columnNames[i]);
			if (values[i] == null) {
				where.append(" IS NULL");
			} else {
				where.append(" = ?");
				parameters.add(values[i]);
			}
		}
		return dao.queryRaw(where.toString(), parameters.toArray(new String[parameters.size()]));
	}
}
