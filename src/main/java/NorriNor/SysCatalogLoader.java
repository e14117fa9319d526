/*
 * Answers metadata queries for a provider, and prepare must run before executeQuery. prepare
 * translates the command's SQL into metaQuery. executeQuery runs it through MetaQuery when the
 * provider supports meta queries, or otherwise as a SELECT on a pooled connection over seven asys_
 * catalog tables. Those tables are filled once, while asys_tables or asys_tablecolumns is missing,
 * from the provider's tables, views, procedures and imported foreign keys. Each fill uses a
 * parameterized INSERT whose @pN parameters map by position to a column definition array. A failed
 * catalog query drops all seven tables so the next call rebuilds them.
 */
package NorriNor;

import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class SysCatalogLoader extends MetaQueryStatement {

	/**
	 * Chosen once in prepare and kept for later prepares; the implementation depends on whether
	 * the provider supports meta queries.
	 */
	private MetaQueryTranslator metaQueryTranslator = null;

	/**
	 * Translated SQL set by prepare; both execute paths read it.
	 */
	private String metaQuery = null;

	@Override
	public void prepare() throws Exception {
		super.prepare();

		String strSQL = command.getQuery().getSql();

		// SQL that parses to no statement is rejected before any translator is built, and the
		// original SQL goes into the message.
		if ((SqlText.parse(strSQL).getStatement() == null))
			throw ErrorFactory.create(ErrorArea.STMT, "The '{0}' is invalid meta query.", command.getQuery().getSql());

		// Because the translator is built lazily, a second prepare reuses the first one.
		if (this.metaQueryTranslator == null)
			if (this.provider.getCapabilities().supportsMetaQueries()) {
				this.metaQueryTranslator = new DirectMetaQueryTranslator(this.provider);
			} else {
				this.metaQueryTranslator = new CatalogMetaQueryTranslator(this.provider);
			}  
		this.metaQuery = this.metaQueryTranslator.translate(strSQL);
	}

	@Override
	public ResultCursor executeQuery() throws Exception {
		// Same capability check as in prepare, so the path taken matches the translator that
		// produced metaQuery as long as the provider's answer does not change.
		if (this.provider.getCapabilities().supportsMetaQueries())
			return executeMetaQuery();
		return executeCatalogQuery();
	}

	private ResultCursor executeCatalogQuery() throws Exception {
		// The connection is acquired outside the try, so a failing acquire skips the
		// drop-and-rethrow cleanup. Inside the try only the non-null branch can throw, which is
		// why the catch can use con.
		DbConnection con = this.provider.getConnectionManager().getPool().acquire();
		try {
			if (con != null) {
				populateCatalog(con);
				// metaQuery is prepared as a SELECT on the same connection that holds the catalog
				// tables, and is marked as returning rows.
				this.statement = con.prepare(new StatementRequest(new SqlText(this.metaQuery, null, SqlCommandType.SELECT), 1, null));
				this.statement.setReturnsRows(true);
				return con.execute(this.statement, this.queryParameters, 0);
			}
		} catch (Exception ex) {
			// drop the catalog tables so they are built again on the next call
			for (int i = 0; i < allTableNames.length; i++) {
				// Each drop gets its own statement and cursor. Any drop failure, such as a table
				// that was never created, is swallowed so the loop still tries every remaining
				// table.
				StatementHandle stmt = null;
				ResultCursor rs = null;
				try {
					stmt = con.prepare(new StatementRequest(new SqlText("DROP TABLE " + toSqlName(QualifiedName.parse(allTableNames[i]).build()), null, SqlCommandType.DROP),

					1));
					rs = con.execute(stmt, null, 0);
				} catch (Exception exception1) {
				} finally {
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
				}
			}
			// Closed after all drops were attempted and before the original exception is rethrown.
			con.close();
			throw ex;
		}
		// Reached only when the pool returned null: an empty result with no columns and no rows.
		return (new ResultBuilder(this.provider, null)).setData(new ColumnInfo[0], new Vector<Vector>()).build();
	}

	private ResultCursor executeMetaQuery() throws Exception {
		// The translated text is parsed again and run with the statement's query parameters; no
		// pooled connection or catalog table is involved.
		SqlText metaSql = SqlText.parse(this.metaQuery);

		MetaQuery query = new MetaQuery();
		query.setProvider(this.provider);
		query.sql = metaSql;
		query.mode = 1;

		return query.execute(this.queryParameters);
	}

	private void populateCatalog(DbConnection con) throws Exception {
		// The catalog is built only when it is missing; once both checked tables exist, later
		// calls reuse their rows without refreshing them from the provider.
		boolean newCatalog = (!systemTablesExist(con));

		if (newCatalog) {
			// createSystemTables drops and recreates all seven tables, so a catalog left
			// half-built by an earlier run starts empty again.
			createSystemTables(con);
			ConnectionSpec connectionSpec = this.provider.getConnectionSpec();

			ListOptions catalogOptions = new ListOptions();
			catalogOptions.includeSystemObjects = false;
			catalogOptions.expandCatalogSchemas = this.provider.getSetting(ProviderSetting.ExpandCatalogSchemas, true);
			catalogOptions.sortTables = this.provider.getSetting(ProviderSetting.SortTables, true);
			// The listing excludes system objects, so only user tables get catalog rows.
			TableInfo[] tables = this.provider.listTables(null, null, null, catalogOptions);

			for (int ii = 0; ii < tables.length; ii++) {
				String tableName = tables[ii].getName();
				String catName = tables[ii].getCatalogName();
				String schemaName = tables[ii].getSchemaName();
				String tableType = tables[ii].getType();
				// Options are rebuilt for each table. Keys are requested because insertPrimaryKeys
				// reads isPrimaryKey from the resulting dictionary, and hidden columns are left
				// out of the catalog.
				ColumnOptions columnOptions = new ColumnOptions();
				columnOptions.includeKeys = true;
				columnOptions.includeHidden = false;
				columnOptions.includeTypes = true;
				columnOptions.showApiCallColumn = this.provider.getProperty("ShowAPICallColumn", false);

				ColumnDictionary catTable = this.provider.getColumns(catName, schemaName, tableName, columnOptions);
				ColumnDictionary colsDict = (new ColumnDictionary(catTable))
						.forTable(tableName, false,
						
						connectionSpec);
				insertTableMetadata(con, catName, schemaName, tableName, tableType, colsDict);
			}

			catalogOptions = new ListOptions();
			catalogOptions.includeSystemObjects = false;
			catalogOptions.expandCatalogSchemas = this.provider.getSetting(ProviderSetting.ExpandCatalogSchemas, true);
			catalogOptions.sortTables = this.provider.getSetting(ProviderSetting.SortTables, true);
			// Views take the same path as tables and land in the same asys_tables and
			// asys_tablecolumns rows, told apart only by the type the provider reports.
			TableInfo[] views = this.provider.listViews(null, null, null, catalogOptions);
			for (int i = 0; i < views.length; i++) {
				String viewName = views[i].getName();
				String catName = views[i].getCatalogName();
				String schemaName = views[i].getSchemaName();
				String tableType = views[i].getType();

				ColumnOptions columnOptions = new ColumnOptions();
				columnOptions.includeKeys = true;
				columnOptions.includeHidden = false;
				columnOptions.includeTypes = true;
				columnOptions.showApiCallColumn = this.provider.getProperty("ShowAPICallColumn", false);

				ColumnDictionary table = this.provider.getColumns(catName, schemaName, viewName, columnOptions);
				ColumnDictionary colsDict = (new ColumnDictionary(table))
						.forTable(viewName, false,
						
						connectionSpec);
				insertTableMetadata(con, catName, schemaName, viewName, tableType, colsDict);
			}

			// Each procedure's name parts come from the list by index, and its parameters are
			// fetched one procedure at a time.
			ProcedureList procs = this.provider.listProcedures(null, null, null);
			int count = procs.size();

			for (int ii = 0; ii < count; ii++) {
				String procName = procs.getName(ii);
				String catName = procs.getCatalog(ii);
				String schemaName = procs.getSchema(ii);
				ProcedureParameters params = this.provider.getProcedureParameters(catName, schemaName, procName);

				insertProcedures(con, catName, schemaName, procName, params);
			}

			// Foreign keys are added last and come from a separate sys_foreignkeys query, not from
			// the listings above.
			insertForeignKeys(con);
		}
	}

	private boolean systemTablesExist(DbConnection con) throws Exception {
		boolean result = false;

		// Only asys_tables and asys_tablecolumns are checked; when both exist, the other five are
		// taken to be present.
		if ((Tables.exists(con, QualifiedName.parse(tablesTableName).build()))
				&& (Tables.exists(con, QualifiedName.parse(tableColumnsTableName).build())))
			result = true;
		return result;
	}

	/**
	 * Creates the seven catalog tables in a fixed order, each replacing any table of the same
	 * name.
	 */
	private void createSystemTables(DbConnection con) throws Exception {
		createTable(con, toTableName(tablesTableName), tablesDef);
		createTable(con, toTableName(tableColumnsTableName), tableColumnsDef);
		createTable(con, toTableName(proceduresTableName), proceduresDef);
		createTable(con, toTableName(procedureParametersTableName),
				procedureParametersDef);
		createTable(con, toTableName(constraintsTableName), constraintsDef);
		createTable(con, toTableName(constraintColumnsTableName),
				constraintColumnsDef);
		createTable(con, toTableName(foreignKeysTableName), foreignKeysDef);
	}

	private void createTable(DbConnection con, QualifiedName tableName,
			ColumnDefinition[] columnDefs)throws Exception {

		// An existing table is dropped rather than reused, so its old rows and column layout are
		// discarded and the definition array decides the new layout.
		if (Tables.exists(con, tableName)) {
			// The DROP text uses toSqlName's formatting, the same as the failure cleanup in
			// executeCatalogQuery.
			executeUpdate(con, "DROP TABLE " + toSqlName(tableName),
					null);
		}

		// The CREATE text comes from SqlGenerator rendering a NewTableStatement with one column
		// element per definition, in array order.
		NewTableStatement cStmt = new NewTableStatement(null);

		cStmt.setTable(tableName);

		SqlList columns = new SqlList();

		for (int ii = 0; ii < columnDefs.length; ii++) {
			columns.add(columnDefs[ii]);
		}
		cStmt.setColumns(columns);

		SqlGenerator qGen = SqlGenerator.create();

		qGen.setStatement(cStmt);

		String sql = qGen.generate();
		executeUpdate(con, sql, null);
	}

	/**
	 * Writes the table row, then one column row per dictionary entry in dictionary order, then the
	 * primary key rows.
	 */
	private void insertTableMetadata(DbConnection con, String catName, String schemaName, String tableName, String tableType, ColumnDictionary dict)
			throws Exception {

		insertTable(con, catName, schemaName, tableName, tableType);

		for (int ii = 0; ii < dict.size(); ii++) {
			insertColumn(con, tableName, dict, ii);
		}

		insertPrimaryKeys(con, tableName, dict);
	}

	/**
	 * Walks every dictionary column and handles only primary key columns; nothing is written when
	 * no column is a key. name stays null until the first key column is met, which is how first is
	 * detected and why the constraint row is written once per table.
	 */
	private void insertPrimaryKeys(DbConnection con, String tableName, ColumnDictionary dict)
			throws Exception {

		StringBuilder nameBuilder = new StringBuilder();
		String name = null;

		for (int ii = 0; ii < dict.size(); ii++) {
			if (dict.isPrimaryKey(ii)) {
				String sql = buildInsert(toTableName(constraintsTableName),
						toParameterList(constraintsDef));

				ParameterList parameters = new ParameterList();

				boolean first = (name == null);
				if (first) {
					// One constraint row per key, named pk_catalog_schema_table_column after its
					// first column; a composite key of columns a and b gives pk_c_s_t_a with two
					// columns.
					nameBuilder.append("pk_").append(dict.getCatalog(ii)).append("_")
							.append(dict.getSchema(ii)).append("_").append(dict.getTableName(ii))
							.append("_").append(dict.getColumnName(ii));
					name = nameBuilder.toString();
				}

				// p0 and p2 both carry the constraint name, filling Id and ConstraintName. p1 is
				// the bracketed catalog, schema and table path, for example [c][s][t].
				parameters.add(new Parameter("p0", 12, name));

				parameters
						.add(new Parameter("p1", 12, joinBracketed(new String[] {
										dict.getCatalog(ii), dict.getSchema(ii), dict.getTableName(ii)})));

				parameters.add(new Parameter("p2", 12, name));
				parameters.add(new Parameter("p3", 12, "PRIMARY KEY"));

				if (first)
					executeUpdate(con, sql, parameters);

				// The same list is cleared and refilled for the constraint column row, which is
				// written for every key column, the first one included.
				parameters.clear();
				sql = buildInsert(toTableName(constraintColumnsTableName),
						toParameterList(constraintColumnsDef));

				// Id and ConstraintId both take the constraint name. ColumnId gets the four-part
				// bracketed column path, built the same way as the Id that insertColumn gives that
				// column.
				parameters.add(new Parameter("p0", 12, name));
				parameters.add(new Parameter("p1", 12, name));
				parameters
						.add(new Parameter("p2", 12, joinBracketed(new String[] {
										dict.getCatalog(ii), dict.getSchema(ii), dict.getTableName(ii), dict.getColumnName(ii)})));

				executeUpdate(con, sql, parameters);
			}
		}
	}

	/**
	 * Writes one asys_tablecolumns row for the entry at ordinal, taking the catalog, schema and
	 * table parts from the dictionary entry itself.
	 */
	private void insertColumn(DbConnection con, String tableName,ColumnDictionary dict, int ordinal)
			throws Exception {

		String sql = buildInsert(toTableName(tableColumnsTableName),
				toParameterList(tableColumnsDef));

		int dataType = dict.getDataType(ordinal);

		ParameterList parameters = new ParameterList();

		// Id is the four-part path, for example [c][s][t][a]. ParentId is the three-part path,
		// built the same way as the table Id in insertTable.
		parameters.add(new Parameter("p0", 12, joinBracketed(new String[] {
								dict.getCatalog(ordinal), dict.getSchema(ordinal),
								dict.getTableName(ordinal), dict.getColumnName(ordinal)})));

		parameters.add(new Parameter("p1", 12, joinBracketed(new String[] {
						dict.getCatalog(ordinal), dict.getSchema(ordinal),
						dict.getTableName(ordinal)})));

		parameters.add(new Parameter("p2", 12, dict.getCatalog(ordinal)));
		parameters.add(new Parameter("p3", 12, dict.getSchema(ordinal)));
		parameters.add(new Parameter("p4", 12, dict.getColumnName(ordinal)));
		parameters.add(new Parameter("p5", 4, Integer.valueOf(dict.getOrdinal(ordinal))));

		// p6, p8 and p9 pass Boolean values for the INTEGER columns IsNullable, IsDbGenerated and
		// IsOwnedByDB.
		parameters.add(new Parameter("p6", 4, Boolean.valueOf(dict.isNullable(ordinal))));

		// Type codes outside sqlTypeName's list are recorded as varchar.
		parameters.add(new Parameter("p7", 12, sqlTypeName(
				dict.getDataType(ordinal), "varchar")));

		parameters
				.add(new Parameter("p8", 4, Boolean.valueOf(isIdentityColumn(ordinal, dict))));

		parameters.add(new Parameter("p9", 4, Boolean.valueOf(dict.isOwnedByDb(ordinal))));

		// Scale is the default for the column's type code, not a scale read from the dictionary.
		parameters.add(new Parameter("p10", 4, Integer.valueOf(SqlTypes.getDefaultScale(dataType))));

		executeUpdate(con, sql, parameters);
	}

	/**
	 * Writes one asys_tables row. Id is the bracketed path of the non-empty name parts, for
	 * example [c][dbo][Orders], or [dbo][Orders] when the catalog is null or empty.
	 */
	private void insertTable(DbConnection con, String catName, String schemaName, String tableName, String tableType)
			throws Exception {

		String sql = buildInsert(toTableName(tablesTableName),
				toParameterList(tablesDef));

		ParameterList parameters = new ParameterList();

		String[] fqnElements = {catName, schemaName, tableName};

		String fqn = joinBracketed(fqnElements);

		parameters.add(new Parameter("p0", 12, fqn));
		parameters.add(new Parameter("p1", 12, tableName));
		parameters.add(new Parameter("p2", 12, tableType));
		parameters.add(new Parameter("p3", 12, catName));
		parameters.add(new Parameter("p4", 12, schemaName));

		executeUpdate(con, sql, parameters);
	}

	/**
	 * Writes the procedure row, then one parameter row per distinct parameter id, compared
	 * case-insensitively by upper-casing.
	 */
	public void insertProcedures(DbConnection con, String catName, String schemaName, String procName,
			ProcedureParameters dict) throws Exception {

		insertProcedureRow(con, catName, schemaName, procName, "PROCEDURE");

		// Maps each upper-cased id to the index of the entry kept for it.
		Hashtable<String, Integer> overrides = new Hashtable<String, Integer>();

		for (int ii = 0; ii < dict.size(); ii++) {
			String colName = dict.getId(ii).toUpperCase();

			if (overrides.containsKey(colName)) {
				Integer originalIndex = overrides.get(colName);
				int originalDirection = dict
						.getDirection(originalIndex.intValue());

				int newDirection = dict.getDirection(ii);

				// A repeated id replaces the kept entry only when the kept one has direction 1
				// (written as IN) and the new one does not. For X with direction 1 at index 0 and
				// x with direction 2 at index 3, index 3 is kept; in the reverse order the first
				// entry stays.
				if ((originalDirection == 1) && (newDirection != 1)) {
					overrides.put(colName, Integer.valueOf(ii));
				}

			} else {

				overrides.put(colName, Integer.valueOf(ii));
			}
		}

		// Rows are inserted in Hashtable key order, which need not match parameter order; the
		// Ordinal column keeps each parameter's own position.
		Enumeration<String> ee = overrides.keys();

		while (ee.hasMoreElements()) {
			String key = ee.nextElement();

			int ordinal = ((Integer) overrides.get(key)).intValue();

			insertProcedureParameter(con, procName, dict,ordinal);
		}
	}

	/**
	 * Fills the ten asys_procedureparameters columns from entry ordinal of the parameter list.
	 * ParentId is built from the entry's catalog, schema and procedure name, the same way as the
	 * procedure row's Id.
	 */
	private void insertProcedureParameter(DbConnection con, String procName,ProcedureParameters dict, int ordinal)
			throws Exception {

		String sql = buildInsert(toTableName(procedureParametersTableName),
				toParameterList(procedureParametersDef));

		ParameterList parameters = new ParameterList();

		parameters.add(new Parameter("p0", 12, dict
								.getId(ordinal)));

		parameters.add(new Parameter("p1", 12, joinBracketed(new String[] {
										dict.getCatalog(ordinal),
										dict.getSchema(ordinal),
										dict.getProcedureName(ordinal)})));

		parameters.add(new Parameter("p2", 12, dict
								.getCatalog(ordinal)));

		parameters.add(new Parameter("p3", 12, dict
								.getSchema(ordinal)));

		parameters.add(new Parameter("p4", 12, dict
								.getProcedureName(ordinal)));

		parameters.add(new Parameter("p5", 12, dict
								.getParameterName(ordinal)));

		// The ordinal is passed as its decimal string, unlike the Integer values used for other
		// INTEGER columns.
		parameters.add(new Parameter("p6", 4, dict
								.getOrdinal(ordinal) + ""));

		// Direction 1 is written as IN and every other direction as INOUT.
		parameters.add(new Parameter("p7", 12, dict
								.getDirection(ordinal) == 1 ? "IN" : "INOUT"));

		int dataType = dict.getDataType(ordinal);

		parameters.add(new Parameter("p8", 12, sqlTypeName(
				dict.getDataType(ordinal), "varchar")));

		parameters.add(new Parameter("p9", 4, Integer.valueOf(SqlTypes.getDefaultScale(dataType))));

		executeUpdate(con, sql, parameters);
	}
    /**
     * Writes one asys_procedures row. Its Id is the bracketed path of the non-empty catalog,
     * schema and name, and p0 to p4 follow proceduresDef order.
     */
    private void insertProcedureRow(DbConnection con, String catName, String schemaName, String procName, String procType)
      throws Exception
    {
        String sql = buildInsert(toTableName(proceduresTableName), toParameterList(proceduresDef));

        ParameterList parameters = new ParameterList();

        String[] fqnElements = {catName, schemaName, procName};

        String fqn = joinBracketed(fqnElements);

        parameters.add(new Parameter("p0", 12, fqn));
        parameters.add(new Parameter("p1", 12, catName));
        parameters.add(new Parameter("p2", 12, schemaName));
        parameters.add(new Parameter("p3", 12, procName));
        parameters.add(new Parameter("p4", 12, procType));

        executeUpdate(con, sql, parameters);
    }

	/**
	 * Writes one asys_foreignkeys row per key column, plus the key's constraint and constraint
	 * column rows. ordinal is the column's position within the key, counted from 0 by
	 * insertForeignKeys.
	 */
	private void insertForeignKey(DbConnection con, String fkName, String catName, String schemaName, String tableName, String colName,
			String fkCatName, String fkSchemaName, String fkTableName,
			String fkColName, int ordinal) throws Exception {

		String sql = buildInsert(toTableName(foreignKeysTableName),
				toParameterList(foreignKeysDef));

		ParameterList parameters = new ParameterList();

		parameters.add(new Parameter("p0", 12, fkName));

		// ToColumnId is the referenced column's path and FromColumnId the referencing column's,
		// each bracketed as in insertColumn.
		parameters
				.add(new Parameter("p1", 12, joinBracketed(new String[] {
								fkCatName, fkSchemaName, fkTableName,
								fkColName})));

		parameters
				.add(new Parameter("p2", 12, joinBracketed(new String[] {
								catName, schemaName, tableName, colName})));

		// Id and ConstraintId both hold the key name.
		parameters.add(new Parameter("p3", 12, fkName));
		parameters.add(new Parameter("p4", 4, Integer.valueOf(ordinal)));

		executeUpdate(con, sql, parameters);

		sql = buildInsert(toTableName(constraintsTableName),
				toParameterList(constraintsDef));

		parameters = new ParameterList();

		parameters.add(new Parameter("p0", 12, fkName));

		parameters.add(new Parameter("p1", 12, joinBracketed(new String[] {
				catName, schemaName, tableName})));

		parameters.add(new Parameter("p2", 12, fkName));

		parameters.add(new Parameter("p3", 12, "FOREIGN KEY"));

		// The key's constraint row is written with its first column only.
		if (ordinal == 0)
			executeUpdate(con, sql, parameters);

		parameters.clear();

		// Every key column, the first included, gets a constraint column row pointing at the
		// referencing column.
		sql = buildInsert(toTableName(constraintColumnsTableName),
				toParameterList(constraintColumnsDef));

		parameters.add(new Parameter("p0", 12, fkName));

		parameters.add(new Parameter("p1", 12, fkName));

		parameters.add(new Parameter("p2", 12, joinBracketed(new String[] {
				catName, schemaName, tableName, colName})));

		executeUpdate(con, sql, parameters);
	}

	/**
	 * Reads imported foreign key rows through runQuery, which goes through the provider rather
	 * than con, and writes them into the catalog through con.
	 */
	private void insertForeignKeys(DbConnection con) throws Exception {
		ResultCursor rs = null;
		try {
			int catNameIndex = -1;
			int schemaNameIndex = -1;
			int tableNameIndex = -1;
			int colNameIndex = -1;
			int fkCatNameIndex = -1;
			int fkSchemaNameIndex = -1;
			int fkTableNameIndex = -1;
			int fkColNameIndex = -1;
			int fkNameIndex = -1;

			rs = runQuery("SELECT * FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'",
					new ParameterList());

			ColumnInfo[] columns = rs.getColumns();
			ColumnInfo colDef;
			// Result columns are found by case-insensitive name. A column that is absent keeps
			// index -1, and its value below stays null.
			if (columns != null) {
				for (int ii = 0; ii < columns.length; ii++) {
					colDef = columns[ii];

					if (StringUtil.equalsIgnoreCase("CatalogName", colDef.getName())) {
						catNameIndex = ii;

					} else if (StringUtil.equalsIgnoreCase("SchemaName", colDef.getName())) {
						schemaNameIndex = ii;

					} else if (StringUtil.equalsIgnoreCase("TableName", colDef.getName())) {
						tableNameIndex = ii;

					} else if (StringUtil.equalsIgnoreCase("ColumnName", colDef.getName())) {
						colNameIndex = ii;

					} else if (StringUtil.equalsIgnoreCase("ReferencedCatalogName", colDef.getName())) {
						fkCatNameIndex = ii;

					} else if (StringUtil.equalsIgnoreCase("ReferencedSchemaName", colDef.getName())) {
						fkSchemaNameIndex = ii;

					} else if (StringUtil.equalsIgnoreCase("ReferencedTableName", colDef.getName())) {
						fkTableNameIndex = ii;

					} else if (StringUtil.equalsIgnoreCase("ReferencedColumnName", colDef.getName())) {
						fkColNameIndex = ii;

					} else if (StringUtil.equalsIgnoreCase("ForeignKeyName", colDef.getName()))
						fkNameIndex = ii;
				}
			}
			// The ordinal counts the columns of each key, from 0 for its first column.
			HashMap<String, Integer> ordinals = new HashMap<String, Integer>();

			while (rs.next()) {
				String fkName = null;
				String catName = null;
				String schemaName = null;
				String tableName = null;
				String colName = null;
				String fkCatName = null;
				String fkSchemaName = null;
				String fkTableName = null;
				String fkColName = null;

				// Matched values are cast to String, so a non-string value fails with
				// ClassCastException.
				if (fkNameIndex != -1)
					fkName = (String) rs.getValue(fkNameIndex);
				if (catNameIndex != -1)
					catName = (String) rs.getValue(catNameIndex);
				if (schemaNameIndex != -1)
					schemaName = (String) rs.getValue(schemaNameIndex);
				if (tableNameIndex != -1)
					tableName = (String) rs.getValue(tableNameIndex);
				if (colNameIndex != -1)
					colName = (String) rs.getValue(colNameIndex);
				if (fkCatNameIndex != -1)
					fkCatName = (String) rs.getValue(fkCatNameIndex);
				if (fkSchemaNameIndex != -1)
					fkSchemaName = (String) rs.getValue(fkSchemaNameIndex);
				if (fkTableNameIndex != -1)
					fkTableName = (String) rs.getValue(fkTableNameIndex);
				if (fkColNameIndex != -1)
					fkColName = (String) rs.getValue(fkColNameIndex);

				// merge returns the new count for the key, so the first row of fk1 gets 0 and the
				// second gets 1. Rows with a null key name share one counter, since HashMap allows
				// a null key.
				insertForeignKey(con, fkName, catName, schemaName,
						tableName, colName, fkCatName, fkSchemaName,
						fkTableName, fkColName, ordinals.merge(fkName, 1, Integer::sum) - 1);
			}
		} finally {
			// The cursor is closed even when an insert fails, and the exception still propagates.
			if (rs != null)
				rs.close();
		}
	}

	/**
	 * Prepares and runs one statement on con, closing the cursor and then the statement even when
	 * execution fails. parameters is null for statements without placeholders, such as the DROP
	 * and CREATE calls.
	 */
	private void executeUpdate(DbConnection con, String sql,
			ParameterList parameters) throws Exception {

		StatementHandle stmt = null;
		ResultCursor rs = null;
		try {
			stmt = con.prepare(new StatementRequest(SqlText.parse(sql), 1, null, null));
			rs = con.execute(stmt, parameters, 0);
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Runs sql through a QueryRunner on the provider instead of the pooled connection; the caller
	 * must close the returned cursor.
	 */
	private ResultCursor runQuery(String sql, ParameterList parameters)
			throws Exception {

		return (new QueryRunner()).prepare(this.provider, 1,
						sql).execute(parameters);
	}

	private QualifiedName toTableName(String tableName) {
		return QualifiedName.parse(tableName).build();
	}

	/**
	 * Wraps each non-null, non-empty part in brackets and concatenates them, leaving no marker for
	 * skipped parts: {null, "dbo", "Orders"} gives [dbo][Orders].
	 */
	private static String joinBracketed(String[] elements) {
		StringBuilder buf = new StringBuilder();

		for (int ii = 0; ii < elements.length; ii++) {
			if (!StringUtil.isNullOrEmpty(elements[ii])) {
				buf.append("[").append(elements[ii]).append("]");
			}
		}
		return buf.toString();
	}

	/**
	 * True when the dictionary marks the column as identity or as auto-increment; both flags are
	 * read, auto-increment first.
	 */
	private static boolean isIdentityColumn(int ordinal, ColumnDictionary dictionary)
			throws ProviderException {

		boolean isAutoIncrement = dictionary.isAutoIncrement(ordinal);

		if (dictionary.isIdentity(ordinal))
			return true;

		if (isAutoIncrement)
			return true;

		return false;
	}

	/**
	 * Formats a qualified name for DROP TABLE text, reusing one static generator that is created
	 * on the first call.
	 */
	private static String toSqlName(QualifiedName name)
			throws Exception {

		if (sqlBuilder == null) {
			sqlBuilder = SqlGenerator.create();
		}

		return sqlBuilder.formatName(name);
	}

	/**
	 * A length of 0 leaves the definition's length unset; any other value is stored as its decimal
	 * string, so 200 becomes "200".
	 */
	private static ColumnDefinition newColumnDef(String columnName,
			String dataType, boolean nullable, int length) {

		ColumnDefinition def = new ColumnDefinition();

		def.name = columnName;
		def.dataType = dataType;
		def.nullable = nullable;

		if (length != 0) {
			def.length = (length + "");
		}

		return def;
	}

	private static SqlList<SqlElement> toParameterList(ColumnDefinition[] defs) {
		SqlList<SqlElement> result = new SqlList<SqlElement>();

		for (int ii = 0; ii < defs.length; ii++) {
			ColumnDefinition def = defs[ii];

			ColumnAssignment insColumn = new ColumnAssignment(def.name, new ParameterReference(
					"@p" + ii));

			result.add(insColumn);
		}

		return result;
	}

	/**
	 * Builds an INSERT that sets each listed column from its parameter.
	 */
	private static String buildInsert(QualifiedName tableName,
			SqlList<SqlElement> values) throws Exception {

		// A fresh generator renders each INSERT; only toSqlName uses the shared one.
		InsertStatement insertStmt = new InsertStatement(null);
		insertStmt.setTable(tableName);
		insertStmt.setValues(values);

		SqlGenerator generator = SqlGenerator.create();
		generator.setStatement(insertStmt);

		return generator.generate();
	}

	/**
	 * Maps a java.sql.Types code to the lower-case name written into DataType columns. Codes not
	 * listed, such as Types.NVARCHAR, return defaultName, which every caller passes as varchar.
	 */
	private static String sqlTypeName(int jdbcTypeCode,
			String defaultName) throws ProviderException {

		String result = null;

		switch (jdbcTypeCode) {
		case Types.TIMESTAMP:
			result = "datetime";
			break;
		case Types.TIME:
			result = "time";
			break;
		case Types.DATE:
			result = "date";
			break;
		case Types.TINYINT:
			result = "tinyint";
			break;
		case Types.SMALLINT:
			result = "smallint";
			break;
		case Types.INTEGER:
			result = "int";
			break;
		case Types.BIGINT:
			result = "bigint";
			break;
		case Types.FLOAT:
			result = "float";
			break;
		case Types.DOUBLE:
			result = "real";
			break;
		case Types.VARCHAR:
			result = "varchar";
			break;
		case Types.BINARY:
			result = "binary";
			break;
		case Types.BOOLEAN:
			result = "bool";
			break;
		case Types.DECIMAL:
			result = "decimal";
			break;
		case 66647:
			result = "uuid";
			break;
		default:
			result = defaultName;
		}

		return result;
	}

	/**
	 * Created lazily by toSqlName and shared by all instances.
	 */
	private static SqlGenerator sqlBuilder = null;

	/**
	 * Filled by the static block at the end of the class with all seven catalog table names, and
	 * read by the failure cleanup in executeCatalogQuery.
	 */
	protected static String allTableNames[];
	private static String tablesTableName = "asys_tables";
	private static String tableColumnsTableName = "asys_tablecolumns";
	private static String constraintsTableName = "asys_constraints";
	private static String constraintColumnsTableName = "asys_constraintcolumns";
	private static String proceduresTableName = "asys_procedures";
	private static String procedureParametersTableName = "asys_procedureparameters";
	private static String foreignKeysTableName = "asys_foreignkeys";

	private static ColumnDefinition[] constraintColumnsDef = { newColumnDef("Id", "VARCHAR",false, 200),
			newColumnDef("ConstraintId", "VARCHAR",false, 200),
			newColumnDef("ColumnId", "VARCHAR",false, 200) };

	private static ColumnDefinition[] constraintsDef = { newColumnDef("Id", "VARCHAR",false, 200),
			newColumnDef("TableName", "VARCHAR",false, 200),
			newColumnDef("ConstraintName", "VARCHAR",false, 200),
			newColumnDef("ConstraintType", "VARCHAR",false, 40) };

	private static ColumnDefinition[] procedureParametersDef = { newColumnDef("Id", "VARCHAR",false, 200),
			newColumnDef("ParentId", "VARCHAR",false, 200),
			newColumnDef("CatalogName", "VARCHAR",false, 200),
			newColumnDef("SchemaName", "VARCHAR",false, 200),
			newColumnDef("ProcedureName", "VARCHAR",false, 200),
			newColumnDef("ParameterName", "VARCHAR",false, 200),
			newColumnDef("Ordinal", "INTEGER",false, 200),
			newColumnDef("Direction", "VARCHAR",false, 10),
			newColumnDef("DataType", "VARCHAR",false, 200),
			newColumnDef("Scale", "INTEGER",false, 200) };

	private static ColumnDefinition[] proceduresDef = { newColumnDef("Id", "VARCHAR",false, 200),
			newColumnDef("CatalogName", "VARCHAR",false, 200),
			newColumnDef("SchemaName", "VARCHAR",false, 200),
			newColumnDef("ProcedureName", "VARCHAR",false, 200),
			newColumnDef("ProcedureType", "VARCHAR",false, 200) };

	private static ColumnDefinition[] tableColumnsDef = { newColumnDef("Id", "VARCHAR",false, 200),
			newColumnDef("ParentId", "VARCHAR",false, 200),
			newColumnDef("CatalogName", "VARCHAR",false, 200),
			newColumnDef("SchemaName", "VARCHAR",false, 200),
			newColumnDef("ColumnName", "VARCHAR",false, 200),
			newColumnDef("Ordinal", "INTEGER",false, 0),
			newColumnDef("IsNullable", "INTEGER",false, 0),
			newColumnDef("DataType", "VARCHAR",false, 200),
			newColumnDef("IsDbGenerated", "INTEGER",false, 0),
			newColumnDef("IsOwnedByDB", "INTEGER",false, 0),
			newColumnDef("Scale", "INTEGER",false, 0) };

	private static ColumnDefinition[] tablesDef = {
			newColumnDef("Id", "VARCHAR",false, 200),
			newColumnDef("TableName", "VARCHAR",false, 200),
			newColumnDef("TableType", "VARCHAR",false, 200),
			newColumnDef("CatalogName", "VARCHAR",false, 200),
			newColumnDef("SchemaName", "VARCHAR",false, 200) };

	private static ColumnDefinition[] foreignKeysDef = {
			newColumnDef("Id", "VARCHAR", false, 200),
			newColumnDef("ToColumnId", "VARCHAR", false, 200),
			newColumnDef("FromColumnId", "VARCHAR", false, 200),
			newColumnDef("ConstraintId", "VARCHAR", false, 200),
			newColumnDef("Ordinal", "INTEGER", false, 200) };

	static {
		// Static initializers run in textual order, so this block must stay after the name fields;
		// placed above them, it would capture seven nulls.
		SysCatalogLoader.allTableNames = new String[] { tablesTableName,
				tableColumnsTableName, proceduresTableName, procedureParametersTableName, constraintsTableName,
				constraintColumnsTableName, foreignKeysTableName
				};
	}
}
