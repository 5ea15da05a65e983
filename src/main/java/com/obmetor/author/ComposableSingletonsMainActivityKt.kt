/*
 * Holds 205 ready-made Compose content lambdas as fields of one object, so every read of a given
 * field returns the same lambda instance instead of a freshly built one. Each field is made by
 * composableLambdaInstance from the Compose runtime, which wraps a block object with an integer
 * group key and a tracked flag. The result is then cast to the function shape its callers expect:
 * no receiver, or a RowScope, ColumnScope or LazyItemScope receiver, followed by the Composer and
 * an Int of change flags. The fields are built once, in declaration order, when the object is
 * first touched, and none is reassigned afterward. To find the block behind a field, sort all
 * field names as text: the block class suffix equals the field's rank, so lambda_1 uses $1,
 * lambda_10 uses $2 and lambda_2 uses $112.
 */
package com.obmetor.author

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The casts below narrow the ComposableLambda returned by composableLambdaInstance to
 * parameterized Function2 and Function3 types. Type arguments are erased on the JVM, so only the
 * raw interface can be checked at runtime, which is what raises the unchecked-cast warning this
 * annotation silences. The casts still succeed at runtime because the runtime's ComposableLambda
 * type implements the Function interfaces of many arities, so one kind of object serves both the
 * two-argument and three-argument fields.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$MainActivityKt` {
  /**
   * Every entry follows this pattern. When the returned lambda is invoked, it uses the key as its
   * restart group key, and the block's INSTANCE supplies the content that runs inside that group.
   * tracked = false means the lambda neither records the composition scopes that call it nor
   * invalidates them if its block is later replaced. In the Function3 form the arguments are the
   * RowScope receiver, the current Composer and the change bitmask. This field maps to block $1
   * because lambda_1 sorts first as text.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -2095446206,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$1`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * A Function2 entry takes no receiver scope, only the Composer and the change flags, so it fits
   * slots typed as a plain composable function. Its block is $112, not $2. Text order first places
   * lambda_1, lambda_10 through lambda_19 and lambda_100 through lambda_199, which is 111 names,
   * so lambda_2 ranks 112th.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 337666203,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$112`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * lambda_3 maps to $129. After lambda_2 at 112 come lambda_20, lambda_200 to lambda_205 and
   * lambda_21 to lambda_29, sixteen names filling 113 to 128, so lambda_3 lands at 129.
   */
  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1972155650,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$129`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * From lambda_3 on, each single-digit name is followed in text order only by its ten two-digit
   * names, so consecutive single-digit blocks are 11 apart: lambda_3 at 129, lambda_4 at 140,
   * lambda_5 at 151, and so on to lambda_9 at 195.
   */
  internal val lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1210308139,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$140`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * The key must stay fixed while the layout depends on it. A different key at the same call
   * position makes the composer treat the content as a new group, discarding any state remembered
   * inside the old one.
   */
  internal val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 130966845,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$151`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * Because tracked is false, replacing this lambda's block through its update call would not
   * schedule recomposition of places that already invoked it. The field itself is a val and is
   * never rebound to another lambda.
   */
  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1121045178,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$162`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -817411203,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$173`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_8: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1043338889,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$184`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * lambda_9 is the last single-digit name in text order, at 195. Its ten two-digit names,
   * lambda_90 to lambda_99, take 196 to 205, the highest block suffix in the object.
   */
  internal val lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1647362238,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$195`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * lambda_10 sorts directly after lambda_1, since it extends that text and lambda_1 is shorter,
   * so it uses block $2. The three-digit names lambda_100 to lambda_109 then follow with $3 to
   * $12.
   */
  internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -95589115,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$2`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * Every name starting with lambda_10 sorts before lambda_11. lambda_11 therefore takes $13,
   * after the twelve names lambda_1, lambda_10 and lambda_100 to lambda_109.
   */
  internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -2132177412,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$13`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -136443000,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$24`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1595383331,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$35`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -493809446,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$46`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -26885337,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$57`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -283302137,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$68`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * A RowScope receiver gives the block access to Row-only modifier functions such as weight and
   * align, so this entry can only be passed where the content is invoked on a RowScope.
   */
  internal val lambda_17: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 379930858,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$79`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * internal keeps these fields visible only inside the same module, so any call site that passes
   * one of them lives in that module.
   */
  internal val lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -861875952,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$90`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_19: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -159510605,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$101`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * lambda_20 directly follows lambda_2 in text order, so its block is $113. lambda_200 to
   * lambda_205 then take $114 to $119 before lambda_21.
   */
  internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -902945025,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$113`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * Only six three-digit names sit under lambda_20, so lambda_21 to lambda_29 form an unbroken run
   * with blocks $120 to $128, matching these fields in declaration order.
   */
  internal val lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1229815514,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$120`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_22: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1904000896,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$121`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1483647190,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$122`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_24: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 851774635,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$123`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_25: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -731620332,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$124`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1741997293,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$125`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * This is the only entry typed with a ColumnScope receiver, so it fits only slots that invoke
   * their content on a ColumnScope. The runtime cast would accept any receiver type, so a mismatch
   * is caught only at compile time through the declared type here.
   */
  internal val lambda_27: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -650292340,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$126`.INSTANCE,
  ) as Function3<ColumnScope, Composer, Int, Unit>
  /**
   * One of three entries, with lambda_32 and lambda_99, that take a LazyItemScope receiver, the
   * scope a lazy list gives each item's content. Its block is $127, the rank of lambda_28 in text
   * order.
   */
  internal val lambda_28: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1577966950,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$127`.INSTANCE,
  ) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_29: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 337922039,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$128`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * Block $129 belongs to lambda_3, so the run skips it here. lambda_30 uses $130, and lambda_31
   * to lambda_39 continue with $131 to $139.
   */
  internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -202460039,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$130`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_31: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1105436009,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$131`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * The second LazyItemScope entry. Its block is $132, one past lambda_31's $131, since no other
   * name sorts between them.
   */
  internal val lambda_32: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 941212924,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$132`.INSTANCE,
  ) as Function3<LazyItemScope, Composer, Int, Unit>
  internal val lambda_33: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1692650252,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$133`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1752672059,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$134`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_35: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1920337711,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$135`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_36: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1848072410,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$136`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_37: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 2086435175,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$137`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_38: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1725975464,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$138`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_39: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1365515753,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$139`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * The same skip repeats at every later tens boundary. $140 went to lambda_4, so lambda_40 takes
   * $141, and likewise lambda_50 takes $152, lambda_60 $163, lambda_70 $174, lambda_80 $185 and
   * lambda_90 $196.
   */
  internal val lambda_40: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1005056042,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$141`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_41: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1604918673,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$142`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_42: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 236458063,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$143`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * Object fields are not lazy. This entry, like every other, is built during initialization
   * whether or not the current run of the program ever reads it.
   */
  internal val lambda_43: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1217973590,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$144`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_44: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 651717040,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$145`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_45: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 2123792073,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$146`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_46: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1126597803,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$147`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_47: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1745281214,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$148`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_48: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1609253917,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$149`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_49: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1201172026,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$150`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_50: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1795931600,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$152`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_51: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1851632620,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$153`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_52: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 911861869,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$154`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_53: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1080818139,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$155`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_54: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -691519332,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$156`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_55: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -939487526,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$157`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_56: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1876232715,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$158`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * composableLambdaInstance builds the lambda without a Composer, unlike composableLambda, which
   * remembers its instance inside a running composition. That is what allows these fields to be
   * created during class initialization, outside any composition.
   */
  internal val lambda_57: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 791877687,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$159`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_58: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1223788429,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$160`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_59: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1315318003,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$161`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_60: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -2072655765,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$163`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_61: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1181314968,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$164`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_62: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -2011968602,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$165`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_63: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 438551361,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$166`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_64: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 498483248,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$167`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_65: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1023346269,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$168`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_66: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -841049708,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$169`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_67: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 444012821,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$170`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_68: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1216277470,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$171`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_69: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1150715049,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$172`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * Declared types vary from entry to entry with no link to block numbering. The type on the field
   * itself, not its neighbors, tells which kind of slot it fits.
   */
  internal val lambda_70: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -225836081,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$174`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_71: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 721201805,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$175`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_72: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1942352152,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$176`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_73: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1468833209,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$177`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_74: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1566446697,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$178`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_75: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1179774678,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$179`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_76: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -232736792,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$180`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_77: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1398676547,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$181`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_78: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1872195490,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$182`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_79: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1975924372,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$183`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_80: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1922369562,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$185`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_81: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1953073530,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$186`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_82: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -883818276,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$187`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_83: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -190961792,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$188`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_84: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -826456544,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$189`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_85: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1039329594,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$190`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_86: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1633457105,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$191`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_87: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -944626330,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$192`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_88: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1813543567,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$193`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_89: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 939142904,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$194`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_90: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1360044564,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$196`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_91: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1237129507,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$197`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_92: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 208227312,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$198`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_93: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -360963447,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$199`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_94: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -929391436,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$200`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_95: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1650914408,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$201`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_96: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1626020112,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$202`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_97: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1369855705,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$203`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_98: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -378513657,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$204`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * lambda_99 is the last field name in text order and the third LazyItemScope entry. Its block
   * $205 is the highest suffix used.
   */
  internal val lambda_99: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 800183225,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$205`.INSTANCE,
  ) as Function3<LazyItemScope, Composer, Int, Unit>
  /**
   * Declaration order reaches the three-digit names here, which sit near the start of text order.
   * lambda_100 takes $3 because only lambda_1 and lambda_10 sort before it, and lambda_101 to
   * lambda_109 follow with $4 to $12.
   */
  internal val lambda_100: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1741005068,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$3`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_101: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1953258927,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$4`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_102: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1393735973,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$5`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_103: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1978507623,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$6`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_104: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1962926732,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$7`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_105: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 791773817,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$8`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_106: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 481282386,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$9`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_107: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1156442512,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$10`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_108: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1050190421,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$11`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_109: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 471947578,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$12`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * $13 belongs to lambda_11, so lambda_110 shifts to $14. Each later ten-field run skips one
   * suffix the same way, giving lambda_120 $25, lambda_130 $36, lambda_140 $47, lambda_150 $58,
   * lambda_160 $69, lambda_170 $80 and lambda_180 $91.
   */
  internal val lambda_110: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1661119779,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$14`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_111: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 624109378,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$15`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_112: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -579559978,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$16`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_113: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 802708243,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$17`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_114: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1975194835,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$18`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_115: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1644612335,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$19`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_116: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 443722028,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$20`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_117: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1965860027,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$21`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_118: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 914352471,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$22`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_119: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1998346604,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$23`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * lambda_120 takes $25 because lambda_12 holds $24 and sorts just before it. lambda_121 to
   * lambda_129 then take $26 to $34.
   */
  internal val lambda_120: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -825860012,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$25`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_121: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -150699886,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$26`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_122: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1937634477,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$27`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_123: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 127730892,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$28`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_124: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1295537401,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$29`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_125: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 302425072,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$30`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_126: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1916401900,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$31`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_127: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 2126492829,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$32`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_128: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1853702351,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$33`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_129: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1185999095,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$34`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_130: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 479402489,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$36`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_131: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -486391554,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$37`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_132: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1255208945,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$38`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_133: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -2059399694,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$39`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_134: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1566170820,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$40`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_135: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -167217218,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$41`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_136: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 2104122499,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$42`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_137: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1390633410,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$43`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_138: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -2013915012,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$44`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_139: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 2043047319,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$45`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * lambda_140 uses $47, right after lambda_14's $46. Finding a block this way needs only the rank
   * of the two-digit prefix plus the last digit's offset: lambda_14 at 46, plus one for
   * lambda_140, gives 47.
   */
  internal val lambda_140: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -991074778,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$47`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_141: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1211278607,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$48`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_142: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -381384806,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$49`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_143: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -811043112,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$50`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_144: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -685887373,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$51`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_145: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1182608462,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$52`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_146: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1169486071,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$53`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_147: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -703727466,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$54`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_148: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1159793337,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$55`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_149: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1446164368,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$56`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_150: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 702028070,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$58`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_151: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1050276751,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$59`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_152: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1873434097,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$60`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_153: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -234503322,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$61`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_154: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1763130225,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$62`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_155: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1250577282,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$63`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_156: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -67372053,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$64`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_157: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -656157484,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$65`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_158: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1991446870,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$66`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_159: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1625470235,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$67`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_160: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -231460490,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$69`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_161: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -547027442,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$70`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_162: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1101518601,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$71`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_163: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 313851506,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$72`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_164: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1638657938,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$73`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_165: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1449908340,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$74`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_166: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 146322539,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$75`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_167: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1781199369,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$76`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_168: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 274097262,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$77`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_169: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 485440303,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$78`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_170: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -509367309,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$80`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_171: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -18620557,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$81`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_172: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1295945316,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$82`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_173: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -2134719204,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$83`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_174: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1428269061,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$84`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_175: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 2027924347,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$85`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_176: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1560592806,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$86`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_177: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1895600602,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$87`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_178: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1342605477,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$88`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_179: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -2101377755,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$89`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_180: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1022621704,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$91`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_181: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1466871739,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$92`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_182: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -550976455,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$93`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_183: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1982148870,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$94`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_184: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 613688260,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$95`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_185: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -840743393,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$96`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_186: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1524973698,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$97`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_187: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -1606897504,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$98`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_188: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 2143197218,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$99`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * lambda_189 holds block $100. The next field, lambda_190, skips $101, which belongs to
   * lambda_19, and lands on $102.
   */
  internal val lambda_189: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1837914265,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$100`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_190: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1146547819,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$102`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_191: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 931238860,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$103`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_192: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -2044465315,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$104`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_193: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1442118399,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$105`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_194: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -766983458,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$106`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_195: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -1311877227,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$107`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_196: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1048883670,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$108`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_197: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = -74677738,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$109`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_198: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 915665094,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$110`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * lambda_199 is the last name starting with lambda_1 in text order. Its block $111 closes the
   * 111-name run that makes lambda_2 start at $112.
   */
  internal val lambda_199: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 104862920,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$111`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  /**
   * lambda_200 takes $114 because $113 belongs to lambda_20, which sorts just before it.
   * lambda_201 to lambda_205 follow with $115 to $119.
   */
  internal val lambda_200: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1238931455,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$114`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_201: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1331729207,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$115`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_202: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    key = 1758283705,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$116`.INSTANCE,
  ) as Function3<RowScope, Composer, Int, Unit>
  internal val lambda_203: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1143872591,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$117`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  internal val lambda_204: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = 1848126214,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$118`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
  /**
   * This field is declared last but is not last in text order. Its block $119 sits just before
   * lambda_21's $120, since lambda_205 sorts ahead of lambda_21.
   */
  internal val lambda_205: Function2<Composer, Int, Unit> = composableLambdaInstance(
    key = -974562489,
    tracked = false,
    block = `ComposableSingletons$MainActivityKt$119`.INSTANCE,
  ) as Function2<Composer, Int, Unit>
}
