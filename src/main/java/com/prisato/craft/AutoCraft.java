/*
 * Builds a cached index of crafting, stonecutting and smelting rules per recipe manager and plans
 * chains of them on a copy of a stock. A Planner works recursively: ensure asks tryRules for
 * recipes, tryRules asks pick to fill each ingredient group, and pick calls ensure again one level
 * deeper. Strict mode (canCover, craft) fails when anything is missing, while lenient mode
 * (shortages) records each gap and carries on. craft plans fully first and only then applies the
 * recorded steps to the table, which puts a 200-tick cooldown on the item when planning or
 * applying fails.
 */
package com.prisato.craft;

import com.prisato.block.CommandTableBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Plans and performs chains of crafting, stonecutting and smelting from a
 * command table's stock.
 */
public final class AutoCraft {

    /**
     * ensure expands recipes only while depth is below this, so nested chains stop after three
     * recipe levels below the requested item.
     */
    private static final int MAX_DEPTH = 3;
    /**
     * A rule is skipped once the plan already holds this many steps.
     */
    private static final int MAX_STEPS = 24;
    /**
     * A rule that would need more than this many repetitions to cover the gap is skipped.
     */
    private static final int MAX_CRAFTS = 512;

    /**
     * The ordinal sets rule priority in rulesFor, and CRAFT also gates the compaction skip and the
     * keep-when-short choice in tryRules.
     */
    private enum Kind { CRAFT, CUT, SMELT }

    /**
     * groups maps each distinct option list to the number of slots it fills, count is output per
     * craft, and cookTicks is zero for non-cooking recipes.
     */
    private record Rule(Kind kind, Map<List<Item>, Integer> groups, Item result,
            int count, int cookTicks) {
    }

    // Fuel items and their burn time in ticks, tried in this order.
    private static final Map<Item, Integer> FUELS = new LinkedHashMap<>();
    static {
        FUELS.put(Items.COAL, 1600);
        FUELS.put(Items.CHARCOAL, 1600);
        // Tried last, so a block is burned only when neither coal nor charcoal alone covers the
        // need; one block lasts ten coal.
        FUELS.put(Items.COAL_BLOCK, 16000);
    }

    /**
     * One index per recipe manager, built on first lookup; the weak keys let an entry go once that
     * manager is no longer referenced elsewhere.
     */
    private static final Map<RecipeManager, Map<Item, List<Rule>>> INDEXES
            = Collections.synchronizedMap(new WeakHashMap<>());

    private AutoCraft() {
    }

    // Groups slots with the same list of options and counts how many slots
    // each group fills.
    private static Map<List<Item>, Integer> groupsOf(List<Ingredient> ingredients) {
        // Insertion order keeps slot order; a recipe with three identical slots and one different
        // gives two groups, counted 3 and 1.
        Map<List<Item>, Integer> groups = new LinkedHashMap<>();
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty()) continue;
            List<Item> options = new ArrayList<>();
            for (ItemStack stack : ingredient.getItems()) {
                // Duplicates are dropped but the order is kept, so two slots share a group only
                // when their option lists match in the same order.
                if (!options.contains(stack.getItem())) options.add(stack.getItem());
            }
            // An ingredient whose stacks yield no items adds no group.
            if (!options.isEmpty()) groups.merge(options, 1, Integer::sum);
        }
        return groups;
    }

    private static <T extends Recipe<?>> void addRules(Map<Item, List<Rule>> index,
            List<RecipeHolder<T>> holders, Kind kind, Level level) {
        for (RecipeHolder<T> holder : holders) {
            T recipe = holder.value();
            // The result's count is the yield of one craft and is stored in the rule.
            ItemStack result = recipe.getResultItem(level.registryAccess());
            if (result.isEmpty()) continue;
            Map<List<Item>, Integer> groups = groupsOf(recipe.getIngredients());
            // A recipe whose ingredients are all empty cannot be planned and is left out.
            if (groups.isEmpty()) continue;
            // Only cooking recipes get a time; all other rules keep zero, so burn is never called
            // for them.
            int cook = recipe instanceof AbstractCookingRecipe cooking
                    ? cooking.getCookingTime() : 0;
            index.computeIfAbsent(result.getItem(), key -> new ArrayList<>())
                    .add(new Rule(kind, groups, result.getItem(),
                            result.getCount(), cook));
        }
    }

    /**
     * The returned list is the cached one, shared with every later caller, so it must not be
     * modified.
     */
    private static List<Rule> rulesFor(Level level, Item item) {
        RecipeManager manager = level.getRecipeManager();
        Map<Item, List<Rule>> index = INDEXES.get(manager);
        if (index == null) {
            index = new HashMap<>();
            // Special crafting recipes and ones without ingredients or result
            // are left out.
            List<RecipeHolder<CraftingRecipe>> crafting = new ArrayList<>();
            for (RecipeHolder<CraftingRecipe> holder
                    : manager.getAllRecipesFor(RecipeType.CRAFTING)) {
                // This filter applies to crafting recipes only; stonecutting and smelting go in
                // unfiltered.
                if (CraftingHelper.isCraftable(holder, level.registryAccess())) {
                    crafting.add(holder);
                }
            }
            addRules(index, crafting, Kind.CRAFT, level);
            addRules(index, manager.getAllRecipesFor(RecipeType.STONECUTTING),
                    Kind.CUT, level);
            addRules(index, manager.getAllRecipesFor(RecipeType.SMELTING),
                    Kind.SMELT, level);
            // Crafting before stonecutting before smelting, then fewer
            // ingredient groups first.
            for (List<Rule> list : index.values()) {
                // An item with a two-group and a one-group crafting recipe tries the one-group
                // recipe first.
                list.sort(Comparator
                        .comparingInt((Rule rule) -> rule.kind().ordinal())
                        .thenComparingInt(rule -> rule.groups().size()));
            }
            INDEXES.put(manager, index);
        }
        // Items with no recipe get an empty list, so ensure falls straight to failure or a
        // recorded shortage.
        return index.getOrDefault(item, List.of());
    }

    /**
     * consume holds all inputs including fuel, count is crafts times yield, and leftovers are
     * containers returned by the inputs.
     */
    private record Step(Map<Item, Integer> consume, Item result, int count,
            Map<Item, Integer> leftovers) {
    }

    /**
     * Snapshots do not capture making or work, so those persist across restore.
     */
    private record State(Map<Item, Integer> have, List<Step> steps,
            Map<Item, Integer> shortage, int credit) {
    }

    // Simulates crafting on a copy of the stock; {@code credit} is burn time
    // left over from fuel already spent.
    private static final class Planner {
        final Level level;
        /**
         * Replaced by restore, so after planning it is not the map the planner was built with.
         */
        Map<Item, Integer> have;
        List<Step> steps = new ArrayList<>();
        // Only populated in lenient mode, where an uncoverable node is
        // recorded instead of failing the plan.
        Map<Item, Integer> shortage = new LinkedHashMap<>();
        /**
         * Items being expanded higher up the chain; an item already here is not expanded again,
         * which stops recipe cycles.
         */
        final Set<Item> making = new HashSet<>();
        boolean lenient;
        int credit;
        // Caps how many recipe expansions one plan may try.
        int work = WORK_LIMIT;
        private static final int WORK_LIMIT = 6000;

        Planner(Level level, Map<Item, Integer> have) {
            this.level = level;
            this.have = have;
        }

        /**
         * Copies every collection so the saved state stays independent of later changes.
         */
        State snap() {
            return new State(new HashMap<>(have), new ArrayList<>(steps),
                    new LinkedHashMap<>(shortage), credit);
        }

        void restore(State state) {
            have = new HashMap<>(state.have());
            steps = new ArrayList<>(state.steps());
            shortage = new LinkedHashMap<>(state.shortage());
            credit = state.credit();
        }

        static int total(Map<Item, Integer> map) {
            int sum = 0;
            for (int value : map.values()) {
                sum += value;
            }
            return sum;
        }

        // Shortage recorded since the given state.
        int cost(State before) {
            // Counts units, not kinds: going from {coal 2} to {coal 3, iron 1} costs 2.
            return total(shortage) - total(before.shortage());
        }

        /**
         * Makes sure at least amount is held without consuming it; callers subtract afterwards.
         * Holding 3 of 5 gives missing 2.
         */
        boolean ensure(Item item, int amount, int depth) {
            int owned = have.getOrDefault(item, 0);
            if (owned >= amount) return true;
            int missing = amount - owned;

            // Short-circuit order matters: work is spent only when depth allows, and the item is
            // marked only when budget remains.
            if (depth < MAX_DEPTH && --work >= 0 && making.add(item)) {
                try {
                    if (tryRules(item, missing, depth)) return true;
                } finally {
                    making.remove(item);
                }
            }
            if (lenient) {
                // Record the gap and carry on as if it were covered.
                shortage.merge(item, missing, Integer::sum);
                // Raising the count to amount lets the caller's subtraction land exactly on zero.
                have.put(item, amount);
                return true;
            }
            return false;
        }

        // A rule counts as compaction when one of its inputs can itself be
        // made back from the item.
        boolean isCompaction(Item item, Rule rule) {
            // Only the first option of each group is checked: a block made from nine ingots counts
            // when an ingot rule takes that block.
            for (List<Item> options : rule.groups().keySet()) {
                for (Rule back : rulesFor(level, options.get(0))) {
                    for (List<Item> other : back.groups().keySet()) {
                        if (other.contains(item)) return true;
                    }
                }
            }
            return false;
        }

        boolean tryRules(Item item, int missing, int depth) {
            // Strict mode takes the first rule that works; lenient mode takes
            // the first without shortage, else keeps the cheapest.
            State start = snap();
            State best = null;
            int bestCost = Integer.MAX_VALUE;
            boolean bestIsCrafting = false;
            for (Rule rule : rulesFor(level, item)) {
                // Lenient planning skips crafts that could be undone back into
                // the item.
                if (lenient && rule.kind() == Kind.CRAFT
                        && isCompaction(item, rule)) {
                    continue;
                }
                // Ceiling division: missing 5 with a yield of 4 gives 2 crafts, and the 3 extra
                // stay in the stock.
                int crafts = (missing + rule.count() - 1) / rule.count();
                if (crafts > MAX_CRAFTS || steps.size() >= MAX_STEPS) continue;
                State before = snap();
                Map<Item, Integer> consume = new LinkedHashMap<>();
                boolean ok = true;
                for (var group : rule.groups().entrySet()) {
                    int n = crafts * group.getValue();
                    // pick spends from the stock straight away and may plan sub-steps one level
                    // deeper.
                    Item used = pick(group.getKey(), n, depth + 1);
                    if (used == null) { ok = false; break; }
                    consume.merge(used, n, Integer::sum);
                }
                if (ok && rule.cookTicks() > 0) {
                    // Widened to long before multiplying so large craft counts cannot overflow the
                    // tick total.
                    Map<Item, Integer> fuel = burn((long) crafts * rule.cookTicks());
                    if (fuel == null) ok = false;
                    else fuel.forEach((f, units) -> consume.merge(f, units, Integer::sum));
                }
                if (ok) {
                    // Containers left by consumed items come back to the stock.
                    Map<Item, Integer> leftovers = new LinkedHashMap<>();
                    for (var e : consume.entrySet()) {
                        // Each consumed unit returns one container, added to the stock so later
                        // steps can use it.
                        Item container = e.getKey().getCraftingRemainingItem();
                        if (container != null) {
                            leftovers.merge(container, e.getValue(), Integer::sum);
                            have.merge(container, e.getValue(), Integer::sum);
                        }
                    }
                    // Sub-steps were appended during pick, so steps stay in an order that can be
                    // executed front to back.
                    have.merge(item, crafts * rule.count(), Integer::sum);
                    steps.add(new Step(consume, item, crafts * rule.count(), leftovers));
                    int c = cost(before);
                    // Strict mode returns the first rule that works; lenient mode stops only on a
                    // rule with no new shortage.
                    if (!lenient || c == 0) return true;
                    if (best == null || c < bestCost) {
                        bestCost = c;
                        best = snap();
                        bestIsCrafting = rule.kind() == Kind.CRAFT;
                    }
                }
                // Runs after a successful lenient candidate as well, since best holds its own
                // snapshot.
                restore(before);
            }
            // With missing 4, a smelting candidate costing 4 is dropped, while a crafting
            // candidate is kept at any cost.
            if (best != null && (bestIsCrafting || bestCost < missing)) {
                // A craft is kept even when short; other kinds only when they
                // leave less short than the gap itself.
                restore(best);
                return true;
            }
            restore(start);
            return false;
        }

        // In lenient mode unmet fuel is recorded as a coal shortage.
        Map<Item, Integer> burn(long ticks) {
            // Burn time left over is used first: credit 400 and 1000 ticks leave need 600, one
            // coal is burned, and credit becomes 1000.
            long need = Math.max(0L, ticks - credit);
            if (need == 0L) {
                credit -= (int) ticks;
                return new LinkedHashMap<>();
            }
            for (var fuel : FUELS.entrySet()) {
                // Fuels are not mixed; the first fuel in order whose stock covers the whole need
                // by itself is used.
                int units = (int) ((need + fuel.getValue() - 1) / fuel.getValue());
                if (have.getOrDefault(fuel.getKey(), 0) < units) continue;
                have.merge(fuel.getKey(), -units, Integer::sum);
                credit += (int) ((long) units * fuel.getValue() - ticks);
                Map<Item, Integer> used = new LinkedHashMap<>();
                used.put(fuel.getKey(), units);
                return used;
            }
            if (lenient) {
                // Ceiling division by coal's burn time, so the missing fuel is counted as coal.
                int units = (int) ((need + 1599) / 1600);
                shortage.merge(Items.COAL, units, Integer::sum);
                credit += (int) (units * 1600L - ticks);
                Map<Item, Integer> used = new LinkedHashMap<>();
                used.put(Items.COAL, units);
                return used;
            }
            return null;
        }

        // Chooses which option fills one ingredient group and spends n of it.
        Item pick(List<Item> options, int n, int depth) {
            // The strict greater-than check means an option must hold more than zero, and ties
            // keep the earlier option.
            Item best = null;
            int bestHave = 0;
            for (Item option : options) {
                int owned = have.getOrDefault(option, 0);
                if (owned > bestHave) {
                    best = option;
                    bestHave = owned;
                }
            }
            if (best != null && bestHave >= n) {
                have.merge(best, -n, Integer::sum);
                return best;
            }
            // Options with more in stock are tried first.
            List<Item> ordered = new ArrayList<>(options);
            // A stable sort in descending stock order, keeping recipe order among equal counts.
            ordered.sort(Comparator.comparingInt(
                    candidate -> -have.getOrDefault(candidate, 0)));
            // First look for an option that can be fully covered, strictly.
            boolean wasLenient = lenient;
            // A strict pass runs even in lenient mode, so an option that can be fully covered
            // beats one that leaves a shortage.
            lenient = false;
            try {
                for (Item option : ordered) {
                    State before = snap();
                    if (ensure(option, n, depth)) {
                        have.merge(option, -n, Integer::sum);
                        return option;
                    }
                    restore(before);
                }
            } finally {
                lenient = wasLenient;
            }
            // Strict callers get null here, and tryRules marks the rule as failed.
            if (!lenient) return null;
            // Otherwise probe up to eight options and keep the one that
            // leaves the least shortage.
            Item bestOption = null;
            State bestState = null;
            int bestCost = Integer.MAX_VALUE;
            int bestReuse = -1;
            // A probe costs a full lenient expansion, so at most eight options are tried.
            for (int i = 0; i < Math.min(8, ordered.size()); i++) {
                Item option = ordered.get(i);
                State before = snap();
                ensure(option, n, depth);
                int c = cost(before);
                // Ties go to the option that reuses shortages already recorded.
                int reuse = 0;
                for (Map.Entry<Item, Integer> k : shortage.entrySet()) {
                    // Only entries that grew are counted; new keys default to their own value and
                    // never count.
                    if (k.getValue() > before.shortage().getOrDefault(k.getKey(), k.getValue())) reuse++;
                }
                State after = snap();
                restore(before);
                if (bestState == null || c < bestCost
                        || (c == bestCost && reuse > bestReuse)) {
                    bestOption = option;
                    bestState = after;
                    bestCost = c;
                    bestReuse = reuse;
                }
            }
            // Never null here, because groupsOf never makes an empty option list, so at least one
            // probe ran.
            restore(bestState);
            // After a lenient ensure the stock holds at least n, so this subtraction cannot go
            // below zero.
            have.merge(bestOption, -n, Integer::sum);
            return bestOption;
        }
    }

    /**
     * What the request is missing, counting crafting, stonecutting and
     * smelting chains.
     */
    public static Map<Item, Integer> shortages(Level level,
            Map<Item, Integer> owned, Map<Item, Integer> need) {
        // Works on a copy, so the caller's stock map is left unchanged.
        Planner planner = new Planner(level, new HashMap<>(owned));
        planner.lenient = true;
        for (var e : need.entrySet()) {
            planner.ensure(e.getKey(), e.getValue(), 0);
            // Each need is subtracted once ensured, so later needs cannot count the same stock
            // twice.
            planner.have.merge(e.getKey(), -e.getValue(), Integer::sum);
        }
        return planner.shortage;
    }

    /** Whether every requirement can be produced from the given stock. */
    public static boolean canCover(Level level, Map<Item, Integer> owned,
            Map<Item, Integer> need) {
        // Strict planning: the first need that cannot be fully produced ends the check.
        Planner planner = new Planner(level, new HashMap<>(owned));
        for (var e : need.entrySet()) {
            if (!planner.ensure(e.getKey(), e.getValue(), 0)) return false;
            planner.have.merge(e.getKey(), -e.getValue(), Integer::sum);
        }
        return true;
    }

    /** Plans and performs crafts that earn `missing` more of `wanted`. */
    public static boolean craft(ServerLevel level, CommandTableBlockEntity table,
            Item wanted, int missing) {
        long now = level.getGameTime();
        if (missing <= 0) return true;
        // While the item is cooling down from an earlier failure, no planning is attempted.
        if (table.craftCooling(wanted, now)) return false;

        Planner planner = new Planner(level, new HashMap<>(table.totals()));
        // The target is the current holding plus missing, because ensure compares against the
        // total held.
        if (!planner.ensure(wanted,
                planner.have.getOrDefault(wanted, 0) + missing, 0)
                || !apply(level, table, planner.steps)) {
            // A failure, in planning or while applying, blocks this item for 200 game ticks.
            table.coolCraft(wanted, now + 200L);
            return false;
        }
        return true;
    }

    private static boolean apply(ServerLevel level, CommandTableBlockEntity table,
            List<Step> steps) {
        // Steps run in plan order; if a take fails, the steps already done stay done and false is
        // returned.
        for (Step step : steps) {
            for (var e : step.consume().entrySet()) {
                if (!table.take(e.getKey(), e.getValue())) return false;
            }
            give(level, table, step.result(), step.count());
            step.leftovers().forEach((item, n) -> give(level, table, item, n));
        }
        return true;
    }

    // Inserts into the table and drops whatever does not fit above it.
    private static void give(ServerLevel level, CommandTableBlockEntity table,
            Item item, int count) {
        for (int left = count; left > 0;) {
            // Inserted one default-size stack at a time, so a count above the stack size is split.
            int n = Math.min(left, item.getDefaultMaxStackSize());
            ItemStack rest = table.insert(new ItemStack(item, n));
            if (!rest.isEmpty()) {
                // Whatever the table cannot accept is dropped in the world just above the table.
                Block.popResource(level, table.getBlockPos().above(), rest);
            }
            left -= n;
        }
    }
}
