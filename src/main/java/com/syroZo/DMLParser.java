/*
 * Turns one SQL string into an executable tree in two passes: tokenize splits it into parallel
 * kind and text lists ended by an END token, and recursive-descent methods then walk that list
 * with a single cursor, pos. parse must run before the getters, which return null and -1 until
 * then. A SELECT yields a query and statement type 0; any other statement yields a DML and type 1.
 * Every table name read goes into one set shared by each QueryPlan and the DML. Parameter values
 * are read from the session during parsing, so new values need a new parse.
 */
package com.syroZo;

import java.sql.Types;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tokenizer and recursive-descent parser of the statements the engine runs:
 * SELECT (with UNION and ORDER BY), INSERT, UPDATE, DELETE, CREATE TABLE [AS SELECT].
 * The n-th ? takes the session's value under new Integer(n).
 */
public class DMLParser {
	private static final int IDENT = 0, STRING = 1, NUMBER = 2, SYMBOL = 3, END = 4;
	/**
	 * Padded with spaces so the search matches whole words only; ON is not found inside JOIN.
	 */
	private static final String RESERVED = " FROM WHERE GROUP ORDER UNION ON JOIN INNER LEFT RIGHT FULL ";
	private static final String[] TYPE_NAMES = { "VARCHAR", "CHAR", "INTEGER", "INT", "BIGINT", "FLOAT", "REAL",
			"DOUBLE", "NUMERIC", "DECIMAL", "DATE", "TIMESTAMP", "BOOLEAN", "LONGVARCHAR" };
	/**
	 * Runs in step with TYPE_NAMES, so NUMERIC and DECIMAL both become DOUBLE and CHAR becomes
	 * VARCHAR.
	 */
	private static final int[] SQL_TYPES = { Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.BIGINT,
			Types.FLOAT, Types.FLOAT, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.TIMESTAMP, Types.TIMESTAMP,
			Types.BOOLEAN, Types.LONGVARCHAR };
	/**
	 * A comparator's position here is the operator code passed to Condition, so the order must not
	 * change.
	 */
	private static final String[] COMPARATORS = { "=", "<>", "<", "<=", ">", ">=" };

	private String sql;
	private Hashtable session;
	private Vector kinds = new Vector();
	private Vector texts = new Vector();
	private int pos = 0;
	/**
	 * Counts the ? marks read so far; parseNot restores it together with pos when it backtracks,
	 * which keeps parameter numbering right.
	 */
	private int paramCount = 0;
	private int statementType = -1;
	private SQL query = null;
	private DML update = null;
	private HashSet tableNames = new HashSet();

	public DMLParser(String sql) {
		this(sql, null);
	}
	public DMLParser(String sql, Hashtable session) {
		this.sql = sql;
		this.session = session;
	}

	public int getStatementType() {
		return statementType;
	}
	public SQL getQuery() {
		return query;
	}
	public DML getUpdate() {
		return update;
	}

	public void parse() throws Exception {
		tokenize();
		if (isKeyword("SELECT")) {
			query = parseQuery();
			statementType = 0;
		} else {
			if (acceptKeyword("INSERT")) {
				update = parseInsert();
			} else if (acceptKeyword("UPDATE")) {
				update = parseUpdate();
			} else if (acceptKeyword("DELETE")) {
				expectKeyword("FROM");
				String name = parseTableName();
				update = new DeleteDML(name, acceptKeyword("WHERE") ? parseCondition() : null);
			} else if (acceptKeyword("CREATE")) {
				update = parseCreate();
			} else {
				throw unexpected();
			}
			update.usedTableNames = tableNames;
			statementType = 1;
		}
		accept(";");
		// A trailing semicolon is optional, but any text after the statement fails.
		if (kind() != END) {
			throw unexpected();
		}
	}

	private void add(int kind, String text) {
		kinds.add(new Integer(kind));
		texts.add(text);
	}

	private void tokenize() throws SQLEngineException {
		int i = 0, n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (Character.isLetter(c) || c == '_') {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
					i++;
				}
				// Identifiers are upper-cased, so keywords and names match in any case; string
				// literals keep their case.
				add(IDENT, sql.substring(start, i).toUpperCase());
			} else if (Character.isDigit(c)) {
				// Digits and dots form one token, so 12.5 stays whole and its point later makes it
				// a Double.
				while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
					i++;
				}
				add(NUMBER, sql.substring(start, i));
			} else if (c == '\'') {
				StringBuffer s = new StringBuffer();
				// A doubled quote stands for one quote: for 'it''s' the body skips the first quote
				// of the pair and appends the second, giving it's.
				for (i++; i < n && (sql.charAt(i) != '\'' || i + 1 < n && sql.charAt(i + 1) == '\''); i++) {
					i += sql.charAt(i) == '\'' ? 1 : 0;
					s.append(sql.charAt(i));
				}
				// Checks that the closing quote exists and steps past it.
				if (i++ >= n) {
					throw new SQLEngineException("Unterminated string in " + sql);
				}
				add(STRING, s.toString());
			} else {
				String two = i + 1 < n ? sql.substring(i, i + 2) : "";
				// Two-character operators are tried first, so <= is not split into < and =; != is
				// stored as <>.
				if (two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=")) {
					add(SYMBOL, two.equals("!=") ? "<>" : two);
					i += 2;
				} else if ("(),.*+-/=<>?;".indexOf(c) >= 0) {
					add(SYMBOL, String.valueOf(c));
					i++;
				} else {
					throw new SQLEngineException("Unexpected " + c + " in " + sql);
				}
			}
		}
		// END keeps kind() and the check of the token after a minus inside the list.
		add(END, "");
	}

	private int kind() {
		return ((Integer) kinds.get(pos)).intValue();
	}
	private String text(int at) {
		return at < texts.size() ? (String) texts.get(at) : "";
	}
	private String next() {
		return (String) texts.get(pos++);
	}
	// the current token, of a kind and a text: is it, take it if it is, take it or fail
	private boolean is(int kind, String text) {
		return kind() == kind && text(pos).equals(text);
	}
	private boolean take(int kind, String text) {
		// The increment runs only when the token matches, and its test is always true, so take
		// returns whether it consumed a token.
		return is(kind, text) && ++pos > 0;
	}
	private void need(int kind, String text) throws SQLEngineException {
		if (!take(kind, text)) {
			throw unexpected();
		}
	}
	private boolean peek(String symbol) {
		return is(SYMBOL, symbol);
	}
	private boolean accept(String symbol) {
		return take(SYMBOL, symbol);
	}
	private void expect(String symbol) throws SQLEngineException {
		need(SYMBOL, symbol);
	}
	private boolean isKeyword(String keyword) {
		return is(IDENT, keyword);
	}
	private boolean acceptKeyword(String keyword) {
		return take(IDENT, keyword);
	}
	private void expectKeyword(String keyword) throws SQLEngineException {
		need(IDENT, keyword);
	}
	private SQLEngineException unexpected() {
		// Returns rather than throws, so callers write throw unexpected() and the compiler sees
		// the branch end.
		return new SQLEngineException("Unexpected " + (kind() == END ? "end" : text(pos)) + " in " + sql);
	}
	private String parseName() throws SQLEngineException {
		if (kind() != IDENT) {
			throw unexpected();
		}
		return next();
	}
	private String parseTableName() throws SQLEngineException {
		String name = parseName();
		tableNames.add(name);
		return name;
	}
	// an alias after AS, or a name that starts no clause
	private String parseAlias() throws SQLEngineException {
		// In FROM city c WHERE, C becomes the alias, while WHERE is left to start the next clause.
		if (acceptKeyword("AS") || kind() == IDENT && RESERVED.indexOf(" " + text(pos) + " ") < 0) {
			return parseName();
		}
		return null;
	}
	private Column parseColumn() throws SQLEngineException {
		String name = parseName();
		// c.name becomes NAME of table C; a bare name gets no table.
		return accept(".") ? new Column(parseName(), name) : new Column(name);
	}
	private int parseInt() throws SQLEngineException {
		if (kind() != NUMBER) {
			throw unexpected();
		}
		return Integer.parseInt(next());
	}

	private DML parseCreate() throws Exception {
		expectKeyword("TABLE");
		String name = parseTableName();
		if (acceptKeyword("AS")) {
			return new CreateTableAs(name, parseQuery());
		}
		Vector typedNames = new Vector(), sizes = new Vector();
		expect("(");
		do {
			String column = parseName();
			String type = parseName();
			int t = 0;
			while (t < TYPE_NAMES.length && !TYPE_NAMES[t].equals(type)) {
				t++;
			}
			if (t == TYPE_NAMES.length) {
				throw new SQLEngineException("Unknown type " + type);
			}
			// Stays -1, -1 without parentheses; VARCHAR(20) gives 20, -1 and NUMERIC(10,2) gives
			// 10, 2.
			IntPair size = new IntPair(-1, -1);
			if (accept("(")) {
				size.first = parseInt();
				if (accept(",")) {
					size.second = parseInt();
				}
				expect(")");
			}
			typedNames.add(new TypedName(SQL_TYPES[t], column));
			sizes.add(size);
		} while (accept(","));
		expect(")");
		return new CreateTable(name, typedNames, sizes);
	}

	private DML parseInsert() throws Exception {
		expectKeyword("INTO");
		String name = parseTableName();
		Columns columns = null;
		if (accept("(")) {
			columns = new Columns();
			do {
				columns.add(new Column(parseName()));
			} while (accept(","));
			expect(")");
		}
		expectKeyword("VALUES");
		expect("(");
		Vector values = new Vector();
		do {
			values.add(parseExpression());
		} while (accept(","));
		expect(")");
		// Without a column list, the other InsertDML constructor is used.
		return columns == null ? new InsertDML(values, name) : new InsertDML(columns, values, name);
	}

	private DML parseUpdate() throws Exception {
		String name = parseTableName();
		expectKeyword("SET");
		Vector assignments = new Vector();
		do {
			Column column = parseColumn();
			expect("=");
			assignments.add(new ColumnExprPair(column, parseExpression()));
		} while (accept(","));
		return new UpdateDML(name, assignments, acceptKeyword("WHERE") ? parseCondition() : null);
	}

	private SQL parseQuery() throws Exception {
		SQL result = parseSelect();
		// UNIONs chain to the left, and an ORDER BY after them sorts the whole union.
		while (acceptKeyword("UNION")) {
			int op = acceptKeyword("ALL") ? UnionQuery.UNION_ALL : UnionQuery.UNION;
			result = new UnionQuery(result, parseSelect(), op);
		}
		if (acceptKeyword("ORDER")) {
			expectKeyword("BY");
			SortItems orderBy = new SortItems();
			do {
				// A number orders by result column position, as in ORDER BY 2 DESC; anything else
				// is read as a column that may be qualified.
				ColumnRef item = kind() == NUMBER ? new ColumnRef(parseInt()) : new ColumnRef(parseColumn());
				// Ascending unless DESC is written; an ASC after it is accepted and changes
				// nothing.
				item.ascending = !acceptKeyword("DESC");
				acceptKeyword("ASC");
				orderBy.add(item);
			} while (accept(","));
			result = new OrderedQuery(result, orderBy);
		}
		return result;
	}

	private QueryPlan parseSelect() throws Exception {
		expectKeyword("SELECT");
		// Passes the parser's own set object, so it ends up holding every table the statement
		// names, not only this SELECT's.
		QueryPlan plan = new QueryPlan(tableNames);
		plan.distinct = acceptKeyword("DISTINCT");
		do {
			if (accept("*")) {
				plan.items.add(new ColumnsByTemplate());
			} else if (kind() == IDENT && text(pos + 1).equals(".") && text(pos + 2).equals("*")) {
				plan.items.add(new ColumnsByTemplate(next()));
				pos += 2;
			} else {
				Expression item = parseExpression();
				String alias = parseAlias();
				if (alias != null) {
					item.setAlias(alias);
				}
				plan.items.add(item);
			}
		} while (accept(","));
		expectKeyword("FROM");
		plan.from.add(parseFromItem());
		while (true) {
			// Comma-separated items get no JoinClause, unlike the JOIN items below.
			if (accept(",")) {
				plan.from.add(parseFromItem());
				continue;
			}
			int joinType = JoinClause.INNER_JOIN;
			if (acceptKeyword("LEFT")) {
				joinType = JoinClause.LEFT_OUTER_JOIN;
			} else if (acceptKeyword("RIGHT")) {
				joinType = JoinClause.RIGHT_OUTER_JOIN;
			} else if (acceptKeyword("FULL")) {
				joinType = JoinClause.FULL_OUTER_JOIN;
			} else if (!acceptKeyword("INNER") && !isKeyword("JOIN")) {
				break;
			}
			acceptKeyword("OUTER");
			expectKeyword("JOIN");
			FunctionCall item = parseFromItem();
			JoinClause clause = new JoinClause(joinType);
			expectKeyword("ON");
			// ON takes only column = column pairs joined by AND.
			do {
				Column left = parseColumn();
				expect("=");
				clause.add(left, parseColumn());
			} while (acceptKeyword("AND"));
			item.setParent(clause);
			plan.from.add(item);
		}
		if (acceptKeyword("WHERE")) {
			plan.where = parseCondition();
		}
		if (acceptKeyword("GROUP")) {
			expectKeyword("BY");
			do {
				plan.groupBy.add(parseColumn());
			} while (accept(","));
		}
		return plan;
	}

	// a table name or a sub-query, with its alias
	private FunctionCall parseFromItem() throws Exception {
		FunctionCall item;
		if (accept("(")) {
			item = new FunctionCall(new SubqueryFunc(parseQuery()));
			expect(")");
		} else {
			item = new FunctionCall(parseTableName());
		}
		item.alias = parseAlias();
		return item;
	}

	private Condition parseCondition() throws Exception {
		return parseLogical(Condition.OP_OR);
	}

	// OR of ANDs of NOTs
	private Condition parseLogical(int op) throws Exception {
		// The OR level parses AND chains and the AND level parses NOT terms, so a OR b AND c reads
		// as a OR (b AND c).
		Condition left = op == Condition.OP_OR ? parseLogical(Condition.OP_AND) : parseNot();
		while (acceptKeyword(op == Condition.OP_OR ? "OR" : "AND")) {
			LogicalCondition logical = new LogicalCondition(left);
			logical.setSecond(op == Condition.OP_OR ? parseLogical(Condition.OP_AND) : parseNot(), op);
			left = logical;
		}
		return left;
	}

	// NOT, a condition in parentheses, or a predicate (whose left side may start with a parenthesis)
	private Condition parseNot() throws Exception {
		if (acceptKeyword("NOT")) {
			return new NotCondition(parseNot());
		}
		// A parenthesis may open a condition or an expression, as in (a + 1) = 2: the condition
		// attempt fails at the ), pos and paramCount are restored, and the predicate path reads (a
		// + 1) as an expression. Only an SQLEngineException triggers this retry.
		if (peek("(")) {
			int mark = pos, params = paramCount;
			try {
				pos++;
				Condition inner = parseCondition();
				expect(")");
				return inner;
			} catch (SQLEngineException e) {
				pos = mark;
				paramCount = params;
			}
		}
		return parsePredicate();
	}

	private Condition parsePredicate() throws Exception {
		Expression left = parseExpression();
		// NOT here may only come before LIKE, BETWEEN or IN; before any other operator it is
		// rejected below.
		boolean not = acceptKeyword("NOT");
		if (acceptKeyword("LIKE")) {
			Expression pattern = parseExpression();
			if (!(pattern instanceof ConstantValue) || ((ConstantValue) pattern).value.getType() != Value.STRING) {
				throw new SQLEngineException("LIKE takes a string pattern");
			}
			// the flag is true for the plain form
			return new LikeCondition(left, ((ConstantValue) pattern).value.getString(), !not);
		}
		if (acceptKeyword("BETWEEN")) {
			Expression low = parseExpression();
			// This AND belongs to BETWEEN; parseExpression never consumes AND, so it is still the
			// next token.
			expectKeyword("AND");
			return new BetweenCondition(left, low, parseExpression(), !not);
		}
		if (acceptKeyword("IN")) {
			expect("(");
			Condition in;
			if (isKeyword("SELECT")) {
				in = new InSubqueryCond(left, new SubqueryFunc(parseQuery()));
			} else {
				Vector values = new Vector();
				do {
					values.add(parseExpression());
				} while (accept(","));
				in = new InCondition(left, values);
			}
			expect(")");
			// NOT IN wraps the membership test in a NotCondition instead of passing a flag.
			return not ? new NotCondition(in) : in;
		}
		if (not) {
			throw unexpected();
		}
		if (acceptKeyword("IS")) {
			boolean isNot = acceptKeyword("NOT");
			expectKeyword("NULL");
			// The flag is true for IS NULL and false for IS NOT NULL.
			return new IsNullCondition(left, !isNot);
		}
		for (int op = 0; op < COMPARATORS.length; op++) {
			if (accept(COMPARATORS[op])) {
				return new Condition(left, parseExpression(), op);
			}
		}
		throw unexpected();
	}

	// left associative: a - b - c is ((a - b) - c)
	private Expression combine(Expression left, int op, Expression right) throws Exception {
		BinaryOperation operation = new BinaryOperation(left);
		operation.addOutsideFunc(op, right);
		return operation;
	}

	private Expression parseExpression() throws Exception {
		return parseArithmetic(Expression.OP_ADD);
	}

	// sums of products: op is OP_ADD or OP_MUL, the other operator of its level one more
	private Expression parseArithmetic(int op) throws Exception {
		// For 2 * 3 + 4, the add level first gets 2 * 3 from the multiply level, then reads + and
		// combines that result with 4.
		Expression left = op == Expression.OP_ADD ? parseArithmetic(Expression.OP_MUL) : parsePrimary();
		String[] symbols = op == Expression.OP_ADD ? new String[] { "+", "-" } : new String[] { "*", "/" };
		while (peek(symbols[0]) || peek(symbols[1])) {
			int found = next().equals(symbols[0]) ? op : op + 1;
			left = combine(left, found, op == Expression.OP_ADD ? parseArithmetic(Expression.OP_MUL) : parsePrimary());
		}
		return left;
	}

	private Expression parsePrimary() throws Exception {
		// A minus directly before a number is folded into the constant, so -5 becomes the Integer
		// -5 rather than 0 - 5.
		if (kind() == NUMBER || peek("-") && ((Integer) kinds.get(pos + 1)).intValue() == NUMBER) {
			String number = accept("-") ? "-" + next() : next();
			if (number.indexOf('.') >= 0) {
				return new ConstantValue(new Double(number));
			}
			long l = Long.parseLong(number);
			// Whole numbers become an Integer when they fit and a Long otherwise: 545000 is an
			// Integer, 3000000000 a Long.
			return l == (int) l ? new ConstantValue(new Integer((int) l)) : new ConstantValue(new Long(l));
		}
		if (accept("-")) {
			// A minus before anything else is built as 0 minus that operand.
			return combine(new ConstantValue(0), Expression.OP_SUB, parsePrimary());
		}
		if (kind() == STRING) {
			return new ConstantValue(next());
		}
		if (accept("?")) {
			paramCount++;
			// The value is fixed into the tree here; a missing session or a missing or null value
			// fails the parse.
			Object value = session == null ? null : session.get(new Integer(paramCount));
			if (value == null) {
				throw new SQLEngineException("No value for parameter " + paramCount);
			}
			return new ConstantValue(Value.valueOf(value));
		}
		if (accept("(")) {
			Expression inner = parseExpression();
			expect(")");
			return inner;
		}
		String name = parseName();
		if (name.equals("NULL")) {
			return new ConstantValue(Value.createNullValue(Value.STRING));
		}
		if (!accept("(")) {
			// Not a call: steps back over the name so parseColumn can reread it with an optional
			// table prefix.
			pos--;
			return new ColumnRef2(parseColumn());
		}
		Expression call;
		// COUNT(*) counts rows, while COUNT(expr) and COUNT(DISTINCT expr) count values.
		if (name.equals("COUNT") && accept("*")) {
			call = new RowCount();
		} else if (name.equals("COUNT")) {
			call = new CountExpr(acceptKeyword("DISTINCT") ? new DistinctExpr(parseExpression()) : parseExpression());
		} else if (name.equals("SUM")) {
			call = new AggregateFunction(parseExpression());
		} else if (name.equals("AVG")) {
			call = new AverageExpr(parseExpression());
		} else if (name.equals("MAX")) {
			call = new MaxExpr(parseExpression());
		} else {
			// Any other name takes zero or more comma-separated arguments; FunctionExpr resolves
			// its method now, so an unknown function fails during parsing.
			Vector args = new Vector();
			while (!peek(")")) {
				args.add(parseExpression());
				if (!peek(")")) {
					expect(",");
				}
			}
			call = new FunctionExpr(name, args);
		}
		expect(")");
		return call;
	}
}
