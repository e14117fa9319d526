/*
 * Parses the head of a CREATE statement. The tokenizer constructor advances one token and reads
 * TABLE, LOCAL VIEW, DERIVED VIEW or VIEW into tableType. It then reads an optional IF EXISTS and
 * a qualified table name into the inherited name fields. execute does nothing, and clone copies
 * the parsed state into a fresh instance through copyFrom.
 */
package NorriNor;

public class CreateTableStatement extends SqlStatement {
   private boolean ifExists = false;
   private String tableType = "TABLE";
   public CreateTableStatement(StatementKind kind) {
      super(kind);
   }
   
   public boolean isIfExists() {
      return ifExists;
   }
   @Override
   public void execute(ExecutionBatch batch) throws Exception {
   }
   public CreateTableStatement(Tokenizer tokenizer,StatementKind kind) throws Exception {
      super(kind);
      tokenizer.next();
      Token t = tokenizer.current();
      if (t.is("TABLE")) {
         tokenizer.next();
         this.tableType = "TABLE";
      } else if (t.is("LOCAL")) {
         tokenizer.next();
         tokenizer.expect("VIEW");
         this.tableType = "LOCAL VIEW";
      } else if (t.is("DERIVED")) {
         tokenizer.next();
         tokenizer.expect("VIEW");
         this.tableType = "DERIVED VIEW";
      } else {
         // Any other word must be VIEW, so CREATE VIEW gets type VIEW and anything else fails
         // inside expect.
         tokenizer.expect("VIEW");
         this.tableType = "VIEW";
      }
      parseTableName(tokenizer);
   }
   
   @Override
   public Object clone() {
      CreateTableStatement result = new CreateTableStatement(null);
      result.copyFrom(this);
      return result;
   }
   
   public String getTableType() {
      return this.tableType;
   }
   
   @Override
   protected void copyFrom(SqlStatement stmt) {
      super.copyFrom(stmt);
      CreateTableStatement that = (CreateTableStatement)stmt;
      this.ifExists = that.ifExists;
      this.tableType = that.tableType;
   }
   
   private void parseTableName(Tokenizer tokenizer) throws Exception {
      Token t = tokenizer.current();
      if (t.is("IF")) {
         tokenizer.next();
         tokenizer.expect("EXISTS");
         this.ifExists = true;
         t = tokenizer.current();
      } 
      // A statement that ends right after the type, or after IF EXISTS, fails here with its own
      // message rather than inside the name parser.
      if (t.isEnd())
         throw tokenizer.error(Messages.get("Expected table name but statement ended prematurely."));
      QualifiedName tableName = NameParser.parseQualifiedName( tokenizer,getKind());
      this.name = tableName.getName();
      // qualifiedName is rebuilt from the parsed catalog and schema plus the bare name.
      this.qualifiedName = QualifiedName.of( tableName.getCatalog(), tableName.getSchema(), this.name).build();
   }
}
