/*
 * Builds and shows a paged in-game manual on the client. On each init, buildPages word-wraps every
 * chapter through paginate into pages of at most 14 lines, then puts contents pages in front whose
 * numbers point at each chapter's first page. render draws the cover when the index is 0 and
 * otherwise the stored page at index minus 1. turn clamps the index, stores it in a static field
 * so the next instance opens on the same page, and shows or hides the two page buttons; the arrow
 * keys and the scroll wheel call turn just as the buttons do.
 */
package com.prisato.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * A little in-game book that explains how the mod is played. Pages are built
 * at runtime from the {@link #CHAPTERS} table: each chapter is word-wrapped to
 * the book's text width and paginated, so the book can never draw text past
 * its margins.
 */
public class ManualScreen extends Screen {

    /**
     * Book background texture; renderBackground draws only its top-left BOOK_W by BOOK_H region.
     */
    private static final ResourceLocation BOOK = ResourceLocation.withDefaultNamespace("textures/gui/book.png");

    /**
     * Size of the drawn book, used to centre it horizontally and to place the Done button 4px
     * below its bottom edge.
     */
    private static final int BOOK_W = 192;
    private static final int BOOK_H = 192;

    /**
     * Text origin inside the book, as offsets from left and top.
     */
    private static final int TEXT_X = 36;
    private static final int TEXT_Y = 30;
    /**
     * Pixel width every page line is wrapped to; bulleted entries wrap to 7px less so the bullet
     * fits in front.
     */
    private static final int TEXT_W = 114;
    /**
     * Counts the heading and its blank line, so a page holds at most 12 lines of entry text. At
     * 9px per line, 14 lines run from TEXT_Y 30 down to 156, just above the page buttons at 157.
     */
    private static final int LINES_PER_PAGE = 14;
    /** Colour of headings and of the cover title. */
    private static final int HEADING = 0x6B1A0A;

    /** Page shown again the next time the manual is opened. */
    private static int rememberedPage;

    /**
     * One chapter: its heading and its paragraphs, each entry string becoming one bulleted
     * paragraph unless it starts with "~".
     */
    private record Chapter(String title, String... entries) {}

    /**
     * One drawn line, already wrapped, with an extra x offset in pixels used for hanging indents.
     */
    private record Line(FormattedCharSequence text, int indent) {}

    /**
     * Order here is the order of the book and of its contents list; adding a chapter moves the
     * page numbers of every later chapter.
     */
    private static final Chapter[] CHAPTERS = {

        new Chapter("Getting started",
            "Craft a Command Table: a cartography table, 3 diamonds and 3 planks. "
                + "You also get one the first time you join.",
            "Place it and right-click it to set how many workers it keeps, how fast "
                + "they respawn, and their tool tier.",
            "Right-click your Command Table and press Enter RTS mode. Inside RTS mode, "
                + "R or Tab leaves it again.",
            "Esc backs out of whatever you are doing, one step at a time."),

        new Chapter("Camera",
            "WASD or the arrow keys fly the camera. Hold Shift to go fast. "
                + "Space (or Page Up) goes up, Page Down goes down.",
            "Scroll flies toward the spot under the cursor, or away from it.",
            "Q and E turn the view. Dragging with the middle mouse button turns and tilts it.",
            "It is a free camera: blocks stop it (it never sinks into the ground) but "
                + "it can fly through a door into a house.",
            "F focuses the camera on your selection."),

        new Chapter("Selecting",
            "Left-click a worker to select it. Drag a box to select many. Hold Shift to add to the selection.",
            "Ctrl+1 to 9 saves the selection as a group. Press 1 to 9 to recall it, twice to fly to it.",
            "The people icon in the bottom bar lists your workers and holds the colony settings.",
            "A \"z\" over a worker means it has nothing to do. In the colony panel, "
                + "All / Idle / Gather select every worker, the idle ones, or call "
                + "everyone back to the table, and Work pauses the whole colony.",
            "Each job shows how far along it is. When one of your own jobs finishes you get a chime.",
            "The paper icon opens Materials: what your unfinished jobs will use up, and "
                + "what is still missing. In survival the workers make what they can from "
                + "the storage - planks from logs, stairs from planks, torches from coal "
                + "and sticks, glass from sand and coal (they smelt it), cobblestone stairs "
                + "at a stonecutter - so you only need to bring the plain materials listed as "
                + "missing. Smelting burns coal from the storage."),

        new Chapter("Giving orders",
            "Right-click a place to move there. Right-click a creature to attack it.",
            "Hold Shift to queue orders one after another. A green line shows each "
                + "selected worker's plan, and while Shift is held it previews where the "
                + "next click would go.",
            "X (or the barrier icon) stops the selected workers. Z cancels the last job "
                + "you created.",
            "Workers fight back on their own against hostile monsters within 5 blocks."),

        new Chapter("Digging and building",
            "V digs, B builds. Click one corner, then the opposite corner. Click one block twice for a single block.",
            "Height: PgUp / PgDn or Ctrl+scroll.",
            "Forward and back: Home / End, [ and ], or Alt+scroll.",
            "G switches between a solid box and walls only. T makes digging take only "
                + "logs and leaves.",
            "Building takes items from the shared storage, unless you switch to Creative.",
            "In survival, if a building material is short the workers craft it from other "
                + "materials in the storage: planks from logs, stairs from planks, chests "
                + "from planks, torches from coal and sticks. If it cannot be made you are "
                + "told what is missing.",
            "The crew works as a team: a job is done one layer at a time (digging from "
                + "the top down, building from the bottom up) and every worker takes the "
                + "part nearest to it, so nothing is left behind."),

        new Chapter("Cutting trees",
            "Y picks the tree tool. Move over a tree and it is outlined; click it and "
                + "the workers cut the whole tree.",
            "Only the logs are cut. The leaves rot away by themselves.",
            "Buildings made of logs are never touched: a tree must have leaves."),

        new Chapter("The build hotbar",
            "Building shows a 9-slot hotbar. Click a slot to pick it, or scroll over it to change slot.",
            "The chest button beside it opens everything placeable in your storage. "
                + "Scroll through it, then drag items onto the hotbar.",
            "Drag between slots to rearrange. Right-click a slot, or drag it off the "
                + "bar, to clear it.",
            "Anything a player can put down works: blocks, doors, beds, boats, minecarts, "
                + "item frames, paintings and armor stands."),

        new Chapter("Farming and harvest",
            "H selects a flat area to farm. Workers clear it, till the soil, place water "
                + "every 9 blocks and plant seeds from your storage.",
            "K selects an area to harvest. Workers check each crop first and cut only "
                + "the ones that are fully grown.",
            "J toggles replanting. A replant costs one seed from the harvest itself.",
            "L is the endless bucket: place water, place lava, or drain. J cycles between them."),

        new Chapter("Storage and crafting",
            "The table's inventory has 4 pages. Use the arrows beside its title to flip between them.",
            "N has workers place chests. Linked chests count as colony storage, and "
                + "overflow loot goes into them.",
            "I opens crafting: search any recipe, then craft 1, 10 or 64 from the shared storage.",
            "Hoppers can fill or empty the table, too."),

        new Chapter("Blueprints",
            "P opens the blueprint list. Pick one to build, edit, or delete it, or design "
                + "a new one.",
            "Designing happens in a flat creative world with your own plot. Build there, then save.",
            "While you place one, a see-through hologram of its real blocks shows exactly "
                + "where the building will go. It follows the cursor, turns red if you cannot "
                + "afford it, and can be switched to a plain outline in the options panel.",
            "The 3D View button shows a blueprint as solid blocks you can turn, zoom and "
                + "slice layer by layer.",
            "53 MineFortress buildings come with the mod, marked [MF]. Standard structure "
                + ".nbt files and MineColonies .blueprint files work too: put them in "
                + "prisato/blueprints.",
            "While placing: , and . rotate, PgUp / PgDn raise, Home / End push forward "
                + "and back. Shift+click keeps placing."),

        new Chapter("Fighting",
            "O cycles the attack style: sword, bow or end crystal. Bow and crystal are built in and need no ammo.",
            "The sword needs a creature to hit. The bow and the crystal can also target a place.",
            "M, or Alt+right-click, shoots at a place: workers walk into range and "
                + "fire at the nearest hostile there, or at the spot.",
            "End crystals hurt only enemies, never workers or blocks.",
            "Arrows pass through your own workers."),

        new Chapter("Riding",
            "Right-click a boat, minecart or saddled tame horse to send the selected "
                + "workers aboard. Ctrl+right-click attacks it instead.",
            "Once aboard, right-click a place to ride or sail there. A boat steers only "
                + "from the first seat.",
            "U, or the saddle icon, gets them off. They also step off before digging "
                + "or building."),

        new Chapter("Automatic zones",
            "The zone tool (repeater icon) lets you drag out an area that the workers "
                + "look after again and again.",
            "Farm zone: a flat field. Pick the seed to plant in the palette first. "
                + "They harvest what is ripe (replanting), then till, water and plant the rest.",
            "Forest zone: a worker cuts the foot of a tree and the whole tree comes "
                + "down, leaves too, so nobody has to climb. Saplings and apples go to "
                + "the storage, and saplings from the storage are planted again.",
            "Mine zone: drag a box where you want to mine (it can be on the surface: "
                + "the box only has to cover the rock you want mined). The workers pick "
                + "the richest level inside it and dig a decline: a staircase ramp "
                + "running down at 45 degrees from the side nearest your table, then a "
                + "main tunnel through the zone. "
                + "\"Straight to ores\" adds a tunnel to each vein; \"strip mine\" adds "
                + "branches every third block on both sides, only where there is ore. "
                + "Where a tunnel crosses a cave the workers lay a floor (planks if the "
                + "storage has plenty, otherwise stone), and any water or lava beside "
                + "the tunnel is sealed with a block before it is dug. Workers only stand "
                + "inside the mine itself, so they never wander into the caves next to "
                + "it; several dig the same tunnel at once, and torches are placed by a "
                + "separate job. Idle workers wait at the table so the one-wide tunnel stays clear.",
            "The Zones list switches a zone on or off, or deletes it. Zones are saved "
                + "with the Command Table."),

        new Chapter("Creative and survival",
            "The button at the right end of the bottom bar switches between Survival and Creative.",
            "In Survival the workers use the shared storage. In Creative they have "
                + "unlimited materials, the palette lists every block (with a search "
                + "box), crafting is free and farming needs no seeds in the storage "
                + "(pick any seed in the palette).",
            "Only the owner can switch, and a server may turn Creative off."),

        new Chapter("Good to know",
            "Hold the mouse over any icon for a tooltip. The book icon in the bottom bar opens this manual.",
            "Click a tool again to put it away.",
            "The mod has no keyboard shortcuts outside RTS mode, so it never clashes with other mods.",
            "Workers that cannot reach a place will dig, bridge or climb to get there, "
                + "within the limits of the server settings.",
            "A worker that cannot walk to its work (or takes far too long) appears next "
                + "to the spot with a puff of smoke. An idle worker standing where a "
                + "block has to go steps out of the way.",
            "A worker that cannot find a way out of a cave after a few tries is recalled "
                + "to the Command Table.",
            "If a job has to give up on a few blocks (nowhere to stand), you are told how "
                + "many when it finishes.",
            "Land claims and protection mods are asked before a worker breaks or places a block.")};

    /**
     * With the 15 chapters above this gives two contents pages: 12 titles on the first, the
     * remaining 3 on the second.
     */
    private static final int CHAPTERS_PER_TOC_PAGE = 12;

    /**
     * Contents pages first, then chapter pages; the cover is not stored, so book page p is
     * pages.get(p - 1).
     */
    private final List<List<Line>> pages = new ArrayList<>();
    /** Current page: 0 = cover. */
    private int page;

    /**
     * Created in init; updateButtons dereferences them, so it must not run before init has
     * assigned them.
     */
    private PageButton forward;
    private PageButton back;
    /**
     * Screen position of the book's top-left corner, recomputed on every init from the current
     * screen size.
     */
    private int left;
    private int top;

    public ManualScreen() {
        // Screen title passed to the base Screen.
        super(Component.literal("MineFortress Reforged - Manual"));
    }

    @Override
    protected void init() {
        // Centres the book horizontally; on a screen 400 wide, left = (400 - 192) / 2 = 104.
        left = (width - BOOK_W) / 2;
        // Top margin clamped to 2..12: a height of 240 gives 2 + 10 = 12, a height of 200 gives 2
        // - 10 = -8, raised to 2.
        top = Math.max(2, Math.min(2 + (height - 220) / 2, 12));
        // Pages must exist before the clamp below, because pageCount depends on them.
        buildPages();
        // Keeps the remembered page in range in case the wrapped layout now yields fewer pages.
        page = Math.max(0, Math.min(rememberedPage, pageCount() - 1));
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(width / 2 - 50, top + BOOK_H + 4, 100, 20).build());
        // Page buttons sit inside the book near its lower edge; both go through turn, so clicks,
        // keys and scrolling share the same clamping and memory.
        forward = addRenderableWidget(new PageButton(left + 116, top + 157, true, b -> turn(1), true));
        back = addRenderableWidget(new PageButton(left + 43, top + 157, false, b -> turn(-1), true));
        // Sets the initial visibility for the restored page, e.g. hiding back when opening on the
        // cover.
        updateButtons();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player world running while the manual is open.
        return false;
    }

    /** Number of pages, cover included. */
    private int pageCount() {
        // The +1 is the cover, which is drawn rather than stored in pages.
        return pages.size() + 1;
    }

    private void buildPages() {
        // init can run again, for example when the window is resized, so the old pages are dropped
        // instead of appended to.
        pages.clear();
        // starts.get(i) is the index of chapter i's first page within chapterPages, before any
        // contents pages are counted.
        List<Integer> starts = new ArrayList<>();
        List<List<Line>> chapterPages = new ArrayList<>();
        for (Chapter chapter : CHAPTERS) {
            // Recorded before paginate so it points at the chapter's first page, not past its
            // last.
            starts.add(chapterPages.size());
            paginate(chapter, chapterPages);
        }
        // Reserve whole pages for the contents, so chapter start pages are final
        // and the table of contents does not reflow on itself.
        int tocPages = (CHAPTERS.length + CHAPTERS_PER_TOC_PAGE - 1) / CHAPTERS_PER_TOC_PAGE;
        // Each pass builds one contents page covering up to CHAPTERS_PER_TOC_PAGE chapters, so
        // this loop runs tocPages times.
        for (int first = 0; first < CHAPTERS.length; first += CHAPTERS_PER_TOC_PAGE) {
            List<Line> contents = new ArrayList<>();
            // Only the first contents page gets the plain heading; later ones are marked as
            // continued.
            contents.add(line(heading(first == 0 ? "Contents" : "Contents (cont.)"), 0));
            // Blank line under the heading, matching the layout of chapter pages.
            contents.add(line(Component.empty(), 0));
            for (int i = first; i < Math.min(CHAPTERS.length, first + CHAPTERS_PER_TOC_PAGE); i++) {
                // Adds 1 for the cover, tocPages for the contents and 1 to count from one: with
                // two contents pages the first chapter shows as 0 + 1 + 2 + 1 = 4, the page the
                // indicator shows for it.
                int pageNumber = starts.get(i) + 1 + tocPages + 1;
                String title = CHAPTERS[i].title();
                String number = String.valueOf(pageNumber);
                // Fills the gap between title and number with dots so the number ends near the
                // right margin; with a 60px title, a 6px number and 2px dots, (114 - 60 - 6) / 2 =
                // 24 dots. At least one dot is kept even if the title is too wide.
                int dots = Math.max(1, (TEXT_W - font.width(title) - font.width(number)) / font.width("."));
                contents.add(line(Component.literal(title + ".".repeat(dots) + number), 0));
            }
            pages.add(contents);
        }
        // Chapter pages follow the contents, in the order their start indices assumed.
        pages.addAll(chapterPages);
    }

    private void paginate(Chapter chapter, List<List<Line>> out) {
        // Every page of a chapter begins with a heading line and a blank line, which is why the
        // break test below treats size 2 as an empty page.
        List<Line> current = new ArrayList<>();
        current.add(line(heading(chapter.title()), 0));
        current.add(line(Component.empty(), 0));
        // A leading "~" marks a plain line without a bullet.
        for (String entry : chapter.entries()) {
            // Bullet status decides both the wrap width and whether continuation lines are
            // indented.
            boolean bullet = !entry.startsWith("~");
            String text = bullet ? entry : entry.substring(1);
            // Bulleted text wraps 7px narrower, leaving room for the bullet on the first line and
            // the matching indent on the rest.
            List<FormattedCharSequence> wrapped = font.split(Component.literal(text), TEXT_W - (bullet ? 7 : 0));
            for (int i = 0; i < wrapped.size(); i++) {
                // An entry starts on a new page unless it fits; one longer than a page runs on over the next.
                if (current.size() == LINES_PER_PAGE
                        || i == 0 && current.size() > 2 && current.size() + wrapped.size() > LINES_PER_PAGE) {
                    // Example: with 10 lines on the page, a 5-line entry would reach 15 > 14, so
                    // it moves to a new page. On a page holding only heading and blank, size 2
                    // skips that test, so an entry of 13 lines starts there and breaks again when
                    // the page reaches 14 lines.
                    out.add(current);
                    current = new ArrayList<>();
                    current.add(line(heading(chapter.title() + " (cont.)"), 0));
                    current.add(line(Component.empty(), 0));
                }
                // Only the first wrapped line of a bulleted entry gets the glyph; a continued page
                // never repeats it.
                if (bullet && i == 0) {
                    // Real bullet glyph on the first line; continuation lines
                    // hang-indent by 7px so they sit under the text.
                    current.add(new Line(FormattedCharSequence.composite(
                            Component.literal("\u2022 ").getVisualOrderText(), wrapped.get(0)), 0));
                } else {
                    // Plain entries get no indent; bulleted continuation lines get 7px so they
                    // align with the bulleted first line's text.
                    current.add(new Line(wrapped.get(i), bullet ? 7 : 0));
                }
            }
        }
        // The last page of a chapter is always added, so every chapter has at least one page even
        // with no entries.
        out.add(current);
    }

    private static Line line(Component text, int indent) {
        // Converts a component into the visual-order sequence that Line stores and drawString
        // accepts.
        return new Line(text.getVisualOrderText(), indent);
    }

    private static MutableComponent heading(String text) {
        // Bold and in HEADING colour; used for chapter headings, their continued versions and the
        // contents title.
        return Component.literal(text).withStyle(Style.EMPTY.withBold(true).withColor(HEADING));
    }

    private void turn(int delta) {
        // Clamped to 0..pageCount()-1, so turning past either end leaves the page unchanged.
        page = Math.max(0, Math.min(pageCount() - 1, page + delta));
        // Stored in a static field so a newly opened ManualScreen starts on the same page.
        rememberedPage = page;
        updateButtons();
    }

    private void updateButtons() {
        // Forward hides on the last page and back on the cover, the two points where turn would
        // not move.
        forward.visible = page < pageCount() - 1;
        back.visible = page > 0;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Drawn after the base background, so the book lies on top of it and under the widgets and
        // text drawn in render.
        g.blit(BOOK, left, top, 0, 0, BOOK_W, BOOK_H);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // One-based page number out of the total including the cover, so the cover reads "Page 1".
        String indicator = "Page " + (page + 1) + " of " + pageCount();
        // Right-aligned so the indicator ends 44px from the book's right edge, 16px below its top.
        g.drawString(font, indicator, left + BOOK_W - 44 - font.width(indicator), top + 16, 0, false);
        // The cover replaces the line list entirely; there is no stored page for index 0.
        if (page == 0) {
            drawCover(g);
            return;
        }
        // Index shifted by one because the cover is not stored in pages.
        List<Line> lines = pages.get(page - 1);
        int y = top + TEXT_Y;
        for (Line l : lines) {
            g.drawString(font, l.text(), left + TEXT_X + l.indent(), y, 0, false);
            // Fixed 9px line height, the value the LINES_PER_PAGE limit is sized against.
            y += 9;
        }
    }

    private void drawCover(GuiGraphics g) {
        // Horizontal centre of the cover text, 4px right of the book's middle.
        int cx = left + BOOK_W / 2 + 4;
        centered(g, "MineFortress", cx, top + 46, 1.7F, HEADING, true);
        centered(g, "Reforged", cx, top + 66, 1.7F, HEADING, true);
        centered(g, "Colony command manual", cx, top + 96, 1.0F, 0x303030, false);
        // Decorative rule 76px wide and 1px tall in the heading colour with full alpha added.
        g.fill(cx - 38, top + 110, cx + 38, top + 111, 0xFF6B1A0A);
        centered(g, "by quillwright", cx, top + 120, 1.0F, 0x505050, false);
        centered(g, "Turn the page ->", cx, top + 150, 0.8F, 0x707070, false);
    }

    /** Draws text centred on cx at the given scale. */
    private void centered(GuiGraphics g, String text, int cx, int y, float scale, int color, boolean bold) {
        MutableComponent component = Component.literal(text);
        if (bold) {
            component = component.withStyle(ChatFormatting.BOLD);
        }
        // Pushes the pose so the translate and scale below affect only this string and are undone
        // by popPose.
        g.pose().pushPose();
        g.pose().translate(cx, y, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        // Width is measured on the styled component, so bold text is centred by its bold width; at
        // scale 1.7 the text still centres because the offset is applied inside the scaled space.
        g.drawString(font, component, -font.width(component) / 2, 0, color, false);
        g.pose().popPose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Right arrow and Page Down turn forward; returning true keeps the key from reaching the
        // base screen.
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            turn(1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            turn(-1);
            return true;
        }
        // All other keys, Escape included, keep the base screen behaviour.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up turns back, anything else turns forward, including an event with only
        // horizontal scroll where scrollY is 0.
        turn(scrollY > 0.0 ? -1 : 1);
        return true;
    }

}
