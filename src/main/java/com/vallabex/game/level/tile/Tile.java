/*
 * Serves as the base tile type and the global registry of tile instances. Each constructor stores
 * the new tile in tiles at its id, and the static block builds every tile once, so tiles[id] maps
 * a stored id back to its behaviour. Subclasses override the no-op hooks (onPlace,
 * onNeighbourNotify, flow, entityHit, render methods) and the property queries. The protected
 * setters are chained at registration to set title, step sound and shape, and canTick is a shared
 * per-id flag array written through setTick.
 */
package com.vallabex.game.level.tile;

import com.vallabex.game.physics.AABB;

import java.util.Arrays;

import unnamed.Level3;
import unnamed.PhysicsEntity;
import unnamed.Player;

public class Tile {
   /**
    * Indexed by tile id, so ids must stay within 0..255: an id outside that range throws in the
    * constructor, and a reused id replaces the earlier tile. Ids no tile registers, such as 0, 48
    * and 49, stay null. This initializer runs before the static block because it is declared
    * first, so the array exists when the first constructor runs.
    */
   public static Tile[] tiles = new Tile[256];
   /**
    * Uses the same indexing as tiles, and is false for every id until a tile sets it through
    * setTick.
    */
   public static boolean[] canTick;
   public static final Tile stone;
   public static final Tile grass;
   public static final Tile dirt;
   public static final Tile stonebrick;
   public static final Tile woodplank;
   public static final Tile trampoline;
   public static final Tile elevator;
   public static final Tile plant;
   public static final Tile glass;
   public static final Tile water;
   public static final Tile stillwater;
   public static final Tile lava;
   public static final Tile stilllava;
   public static final Tile log;
   public static final Tile leaves;
   public static final Tile sponge;
   public static final Tile rose;
   public static final Tile dandelion;
   public static final Tile sand;
   public static final Tile gravel;
   public static final Tile siding;
   public static final Tile dynamite;
   public static final Tile coalore;
   public static final Tile ironore;
   public static final Tile goldore;
   public static final Tile coalblock;
   public static final Tile ironblock;
   public static final Tile goldblock;
   public static final Tile dislodgerblock;
   public static final Tile bricks;
   public static final Tile canvas_white;
   public static final Tile canvas_black;
   public static final Tile canvas_grey;
   public static final Tile canvas_red;
   public static final Tile canvas_orange;
   public static final Tile canvas_yellow;
   public static final Tile canvas_green;
   public static final Tile canvas_lime;
   public static final Tile canvas_turquoise;
   public static final Tile canvas_cyan;
   public static final Tile canvas_lightblue;
   public static final Tile canvas_blue;
   public static final Tile canvas_indigo;
   public static final Tile canvas_violet;
   public static final Tile canvas_pink;
   public static final Tile canvas_magenta;
   public static final Tile bookshelf_empty;
   public static final Tile bookshelf;
   public static final Tile obsidian;
   public static final Tile modolith;
   public static final Tile conveyor;
   public static final Tile conveyor_right;
   public static final Tile conveyor_backward;
   public static final Tile conveyor_left;
   public static final Tile rope;
   public static final Tile gear;
   public static final Tile diamondore;
   public static final Tile diamondblock;
   public static final Tile doubleStep;
   public static final Tile step;
   public static final Tile scaffold;
   /**
    * 0 for solid tiles. The liquid tiles' constructors receive code 1 for water and 3 for lava,
    * and StaticLiquidTile adds bit 4 before passing the code on.
    */
   public byte liquidType;
   public final int id;
   public final int texCoord;
   private String title;
   private String stepSound;
   /**
    * Shape bounds inside the cell, from (sx, sy, sz) to (ex, ey, ez). They default to the unit
    * cube 0..1 and change only through setShape.
    */
   float sx;
   float sy;
   float sz;
   float ex;
   float ey;
   float ez;

   protected Tile setTitle(String title) {
      this.title = title;
      return this;
   }

   protected Tile setStepSound(String sound) {
      // Stores the full key, so callers pass only the suffix; each call replaces the previous
      // sound.
      this.stepSound = "sound.step." + sound;
      return this;
   }

   public String getTitle() {
      return this.title;
   }

   private Tile() {
      this(1, 0);
   }

   protected Tile(int id) {
      this(id, 0);
   }

   /**
    * Every other constructor ends here. Registration happens at the end of this body but before
    * any subclass constructor body runs, so subclass fields are not yet set when the tile first
    * appears in tiles.
    */
   protected Tile(int id, int texCoord) {
      this.liquidType = 0;
      this.title = "???";
      this.stepSound = "sound.step.stone";
      this.sx = 0.0F;
      this.sy = 0.0F;
      this.sz = 0.0F;
      this.ex = 1.0F;
      this.ey = 1.0F;
      this.ez = 1.0F;
      this.id = id;
      this.texCoord = texCoord;
      tiles[id] = this;
   }

   /**
    * Writes into the shared canTick array, so canTick must already exist; it changes only this
    * tile's id.
    */
   protected void setTick(boolean tick) {
      canTick[this.id] = tick;
   }

   /**
    * A face is drawn only when the given position is not opaque and the layer is not 1; SlabTile
    * widens this for face 1.
    */
   protected boolean canRenderFace(Level3 level, int x, int y, int z, int layer, int face) {
      return !level.isOpaqueAt(x, y, z) && layer != 1;
   }

   public void render(Level3 level, int x, int y, int z, int layer) {
   }

   public void renderUnbound(Level3 level, float x, float y, float z) {
   }

   /**
    * The cell at (x, y, z) spans x - 1..x on each axis, so cell coordinates name the box's upper
    * corner. For example, cell (5, 3, 2) covers 4..5, 2..3 and 1..2. The shape fields are not used
    * here.
    */
   public AABB getTileAABB(Level3 level, int x, int y, int z) {
      return new AABB(x - 1, y - 1, z - 1, x, y, z);
   }

   public AABB getTileRenderAABB(Level3 level, int x, int y, int z) {
      // Same box as getTileAABB, with the result of mayPick passed along.
      return new AABB(x - 1, y - 1, z - 1, x, y, z, this.mayPick());
   }

   public boolean mayPick() {
      return true;
   }

   protected void renderFace(Level3 level, int face, float x, float y, float z) {
   }

   protected void renderBackFace(Level3 level, int face, float x, float y, float z) {
   }

   protected void renderUntextured(Level3 level, int x, int y, int z, int face) {
   }

   public void entityHit(Level3 level, int x, int y, int z, PhysicsEntity entity, int sides) {
   }

   public int getTextureFromFace(int face) {
      return this.texCoord;
   }

   /**
    * Position-aware lookup that, by default, ignores the position and falls back to the face-only
    * version.
    */
   public int getTextureFromFace(int face, Level3 level, float x, float y, float z) {
      return this.getTextureFromFace(face);
   }

   public boolean blocksLight() {
      return true;
   }

   public boolean isOpaque() {
      return true;
   }

   public boolean glows() {
      return false;
   }

   protected void setShape(float sx, float sy, float sz, float ex, float ey, float ez) {
      this.sx = sx;
      this.sy = sy;
      this.sz = sz;
      this.ex = ex;
      this.ey = ey;
      this.ez = ez;
   }

   public void tick(Level3 level, int x, int y, int z) {
   }

   public void onNeighbourNotify(Level3 level, int x, int y, int z, int changedId) {
   }

   public void onNeighbourNotify(Level3 level, int x, int y, int z, int fromX, int fromY, int fromZ, int changedId) {
      // Drops the source coordinates and forwards, so a subclass that overrides only the short
      // form still receives notifications sent with coordinates.
      this.onNeighbourNotify(level, x, y, z, changedId);
   }

   public void onPlace(Level3 level, int x, int y, int z) {
   }

   public void onEntityPlace(Level3 level, int x, int y, int z, PhysicsEntity entity) {
   }

   public void onRemove(Level3 level, int x, int y, int z) {
   }

   public void flow(Level3 level, int x, int y, int z) {
   }

   public long getFlowDivider() {
      // Base divider of 1; SedimentTile returns 4.
      return 1L;
   }

   public boolean canExplode() {
      return true;
   }

   public void onExplode(Level3 level, int x, int y, int z, float power) {
   }

   public void onDestroy(Level3 level, Player player, int x, int y, int z) {
   }

   public boolean isMechanical() {
      return false;
   }

   public String getStepSound() {
      return this.stepSound;
   }

   public boolean canBreak() {
      // UnbreakableTile overrides this to return false.
      return true;
   }

   public int getPickId() {
      return this.id;
   }

   static {
      // canTick is created before any tile because tile constructors, such as StaticLiquidTile's,
      // call setTick and would otherwise write into a null array.
      canTick = new boolean[256];
      Arrays.fill(canTick, false);
      // Stone comes from the private no-argument constructor, which gives it id 1 and texture 0.
      stone = (new Tile()).setTitle("Stone");
      grass = (new GrassTile(2, 1)).setTitle("Grass").setStepSound("grass");
      dirt = (new DirtTile(3, 2)).setTitle("Dirt").setStepSound("sand");
      stonebrick = (new Tile(4, 4)).setTitle("Stone Bricks");
      woodplank = (new Tile(5, 5)).setTitle("Wood Planks").setStepSound("wood");
      trampoline = (new TrampolineTile(6, 6, 2.0F)).setTitle("Trampoline").setStepSound("cloth");
      elevator = (new ElevatorTile(7, 7, 12)).setTitle("Elevator");
      plant = (new PlantTile(8, 8)).setTitle("Plant").setStepSound("grass");
      glass = (new GlassTile(9, 9)).setTitle("Glass");
      water = (new LiquidTile(10, 256 - 16, 5, (byte)1)).setTitle("Water");
      // Each still liquid takes the id right after its flowing form (10/11 and 12/13), and
      // StaticLiquidTile relies on this when it reverts.
      stillwater = (new StaticLiquidTile(11, 256 - 16, 5, (byte)1)).setTitle("Still Water");
      lava = (new LiquidTile(12, 256 - 15, 15, (byte)3)).setTitle("Lava");
      stilllava = (new StaticLiquidTile(13, 256 - 15, 15, (byte)3)).setTitle("Still Lava");
      log = (new PlainDuotextureTile(14, 14, 13)).setTitle("Log").setStepSound("wood");
      leaves = (new LeavesTile(15, 15)).setTitle("Leaves").setStepSound("grass");
      // The last setStepSound call wins, so the sponge's key ends in "sponge".
      sponge = (new SpongeTile(16, 16)).setTitle("Sponge").setStepSound("grass").setStepSound("sponge");
      rose = (new PlantTile(17, 17)).setTitle("Rose").setStepSound("grass");
      dandelion = (new PlantTile(18, 18)).setTitle("Dandelion").setStepSound("grass");
      sand = (new SedimentTile(19, 19)).setTitle("Sand").setStepSound("sand");
      gravel = (new SedimentTile(20, 20)).setTitle("Gravel").setStepSound("sand");
      siding = (new Tile(21, 21)).setTitle("Siding").setStepSound("wood");
      dynamite = (new DynamiteTile(22, 22, 24, 23, 100, 5.0F)).setTitle("Dynamite").setStepSound("cloth");
      coalore = (new Tile(24, 28)).setTitle("Coal Ore");
      ironore = (new Tile(25, 29)).setTitle("Iron Ore");
      goldore = (new Tile(26, 30)).setTitle("Gold Ore");
      coalblock = (new Tile(27, 31)).setTitle("Coal Block");
      ironblock = (new Tile(28, 32)).setTitle("Iron Block");
      goldblock = (new Tile(29, 33)).setTitle("Gold Block");
      dislodgerblock = (new DislodgerTile(30, 34)).setTitle("Dislodger Block");
      bricks = (new RandomTextureTile(31, new int[]{35, 36, 37, 38})).setTitle("Bricks");
      canvas_white = (new Tile(32, 48)).setTitle("White Canvas").setStepSound("cloth");
      canvas_black = (new Tile(33, 49)).setTitle("Black Canvas").setStepSound("cloth");
      canvas_grey = (new Tile(34, 50)).setTitle("Grey Canvas").setStepSound("cloth");
      canvas_red = (new Tile(35, 51)).setTitle("Red Canvas").setStepSound("cloth");
      canvas_orange = (new Tile(36, 52)).setTitle("Orange Canvas").setStepSound("cloth");
      canvas_yellow = (new Tile(37, 53)).setTitle("Yellow Canvas").setStepSound("cloth");
      canvas_green = (new Tile(38, 54)).setTitle("Green Canvas").setStepSound("cloth");
      canvas_lime = (new Tile(39, 55)).setTitle("Lime Canvas").setStepSound("cloth");
      canvas_turquoise = (new Tile(40, 56)).setTitle("Turquiose Canvas").setStepSound("cloth");
      canvas_cyan = (new Tile(41, 57)).setTitle("Cyan Canvas").setStepSound("cloth");
      canvas_lightblue = (new Tile(42, 58)).setTitle("Light Blue Canvas").setStepSound("cloth");
      canvas_blue = (new Tile(43, 59)).setTitle("Blue Canvas").setStepSound("cloth");
      canvas_indigo = (new Tile(44, 60)).setTitle("Indigo Canvas").setStepSound("cloth");
      canvas_violet = (new Tile(45, 61)).setTitle("Violet Canvas").setStepSound("cloth");
      canvas_pink = (new Tile(46, 62)).setTitle("Pink Canvas").setStepSound("cloth");
      canvas_magenta = (new Tile(47, 63)).setTitle("Magenta Canvas").setStepSound("cloth");
      bookshelf_empty = (new PlainDuotextureTile(50, 5, 39)).setTitle("Empty Bookshelf").setStepSound("wood");
      bookshelf = (new RandomizedDuotextureTile(51, 5, new int[]{40, 41, 42, 43})).setTitle("Bookshelf").setStepSound("wood");
      obsidian = (new Tile(52, 64)).setTitle("Obsidian");
      modolith = (new UnbreakableTile(53, 65)).setTitle("Modolith");
      // The four conveyor tiles differ only in the fourth constructor argument (16, 8, 32, 4).
      conveyor = (new ConveyorTile(54, 25, 0.5F, 16, 54)).setTitle("Conveyor");
      conveyor_right = (new ConveyorTile(55, 25, 0.5F, 8, 54)).setTitle("Conveyor (technical)");
      conveyor_backward = (new ConveyorTile(56, 25, 0.5F, 32, 54)).setTitle("Conveyor (technical)");
      conveyor_left = (new ConveyorTile(57, 25, 0.5F, 4, 54)).setTitle("Conveyor (technical)");
      rope = (new RopeTile(58, 66, (byte)9)).setTitle("Rope").setStepSound("cloth");
      gear = (new GearTile(59, 245, 246)).setTitle("Gear");
      diamondore = (new Tile(60, 44)).setTitle("Diamond Ore");
      diamondblock = (new Tile(61, 45)).setTitle("Diamond Block");
      doubleStep = (new PlainDuotextureTile(63, 68, 67)).setTitle("Double Step");
      // step must be built after doubleStep, even though its id is lower, because its constructor
      // reads doubleStep.id.
      step = (new SlabTile(62, doubleStep.id, 68, 67)).setTitle("Step");
      scaffold = (new ScaffoldTile(64, 5, 69)).setTitle("Scaffold").setStepSound("wood");
   }
}
