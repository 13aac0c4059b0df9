/*
 * Holds five untyped fields whose meaning depends on the kind set by the chosen constructor. The
 * kinds are: a Room property DAO with insert, delete and update statements plus a lazily cached
 * converter; a font request; boolean and size options read from JSON; five collections taken from
 * a builder; or a dependency view that only exposes a component's declared dependencies. Each
 * method casts the fields to the types one kind stores, so calling it on another kind throws
 * ClassCastException. In kind 4, methods a–f check the request against the matching declared set
 * and then forward it to the delegate held in updateAdapter.
 */
package analytics.storage

import androidx.room.RoomDatabase
import C2.D_2
import android.util.Base64
import l8.q_2
import l8.r_2
import options.BoolOption
import options.BoolValue
import options.SizeOption
import options.SizeValue
import org.json.JSONObject
import parsing.JsonFlags
import ru.tinkoff.events.kit.storage.AnalyticsDatabase_Impl
import sizing.JsonSizes
import va.B_2
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet

/**
 * Holder whose fields are interpreted according to [kind]:
 * 0 property DAO, 1 font request, 2 options read from JSON, 3 component lists,
 * 4 restricted view of a dependency container.
 */
@Suppress("UNCHECKED_CAST")
class PropertyDaoImpl : l8.b_2 {

    /**
     * Set once per constructor. toString is the only member that reads it.
     */
    val kind: Int

    /**
     * These slots are reused across kinds. For example, database holds the AnalyticsDatabase_Impl
     * for kind 0, the "visible" flag for kind 2 and the set of direct dependencies for kind 4.
     */
    var database: Any? = null
    var insertAdapter: Any? = null
    var daoCache: Any? = null
    var deleteAdapter: Any? = null
    var updateAdapter: Any? = null

    /**
     * Kind 2 defaults: three BoolValue(null) flags and two SizeValue(0, 3) sizes. fromJson starts
     * from this.
     */
    constructor() {
        this.kind = 2
        this.database = BoolValue(null)
        this.insertAdapter = BoolValue(null)
        this.daoCache = BoolValue(null)
        this.deleteAdapter = SizeValue(0, 3)
        this.updateAdapter = SizeValue(0, 3)
    }

    /**
     * Kind 0. daoCache is left null here and is filled on first use by getDao.
     */
    constructor(database: AnalyticsDatabase_Impl) {
        this.kind = 0
        this.database = database
        this.insertAdapter = EntityInsertAdapter(this, database)
        this.deleteAdapter = DeleteStatement(database, 1)
        this.updateAdapter = UpdateStatement(database, 1)
    }

    /**
     * Kind 4 sorts each declared dependency by its fields c and b. c=0 with b=2 goes to
     * directSets, and any other c=0 goes to direct. c=2 goes to deferred whatever b is. Any other
     * c goes to providerSets when b=2 and to providers otherwise.
     */
    constructor(component: l8.a_2, delegate: l8.b_2) {
        this.kind = 4
        val direct = HashSet<Any>()
        val providers = HashSet<Any>()
        val deferred = HashSet<Any>()
        val directSets = HashSet<Any>()
        val providerSets = HashSet<Any>()
        for (dependency in component.c as Set<l8.i>) {
            val injection = dependency.c
            val isDirect = injection == 0
            val type = dependency.b
            val qualified = dependency.a
            if (isDirect) {
                if (type == 2) {
                    directSets.add(qualified)
                    continue
                }
                direct.add(qualified)
                continue
            }
            if (injection == 2) {
                deferred.add(qualified)
                continue
            }
            if (type == 2) {
                providerSets.add(qualified)
                continue
            }
            providers.add(qualified)
        }
        // A component with a non-empty g also declares t8.b_2 as direct, which lets a() and b()
        // serve it.
        if (!component.g.isEmpty()) {
            direct.add(q_2.a(t8.b_2::class.java))
        }
        // The declared sets are wrapped read-only, and the checks in a–f only read them.
        this.database = Collections.unmodifiableSet(direct)
        this.insertAdapter = Collections.unmodifiableSet(providers)
        Collections.unmodifiableSet(deferred)
        this.daoCache = Collections.unmodifiableSet(directSets)
        this.deleteAdapter = Collections.unmodifiableSet(providerSets)
        this.updateAdapter = delegate
    }

    /**
     * Kind 1. updateAdapter gets a joined identifier: name "a", component "b" and query null give
     * "a-b-null".
     */
    constructor(name: String, component: String, query: String?, list: List<Any>) {
        this.kind = 1
        this.database = name
        this.insertAdapter = component
        this.daoCache = query
        this.deleteAdapter = list
        this.updateAdapter = "$name-$component-$query"
    }

    /**
     * Kind 3: each of the builder's five collections passes through B_2.f0 into its own field.
     */
    constructor(builder: a2.b_2) {
        this.kind = 3
        this.database = B_2.f0(builder.a as Collection<*>)
        this.insertAdapter = B_2.f0(builder.b as Collection<*>)
        this.daoCache = B_2.f0(builder.c as Collection<*>)
        this.deleteAdapter = B_2.f0(builder.d as Collection<*>)
        this.updateAdapter = B_2.f0(builder.e as Collection<*>)
    }

    /**
     * Undeclared classes throw D_2 with code 20. For t8.b_2 the delegate's publisher is returned
     * wrapped in a new r_2.
     */
    override fun a(c: Class<*>): Any? {
        // The class is checked through its q_2 key against the direct set, and only then is the
        // delegate asked.
        val qualified = q_2.a(c)
        if (!(this.database as Set<*>).contains(qualified)) {
            val message = "Attempting to request an undeclared dependency $c."
            throw D_2(message, 20)
        }
        val dep = (this.updateAdapter as l8.b_2).a(c)
        // Any class other than t8.b_2 returns the delegate's result unchanged.
        if (c != t8.b_2::class.java) {
            return dep
        }
        return r_2(dep as t8.b_2?)
    }

    override fun b(q: q_2): Any? {
        if (!(this.database as Set<*>).contains(q)) {
            throw D_2(
                "Attempting to request an undeclared dependency $q.",
                20
            )
        }
        return (this.updateAdapter as l8.b_2).b(q)
    }

    override fun c(q: q_2): Set<*> {
        if (!(this.daoCache as Set<*>).contains(q)) {
            throw D_2(
                "Attempting to request an undeclared dependency Set<$q>.",
                20
            )
        }
        return (this.updateAdapter as l8.b_2).c(q)
    }

    /**
     * Routed through f, so it is the provider set that is checked, not the direct set.
     */
    override fun d(c: Class<*>): w8.a_2 {
        return this.f(q_2.a(c))
    }

    override fun e(q: q_2): w8.a_2 {
        if (!(this.deleteAdapter as Set<*>).contains(q)) {
            throw D_2(
                "Attempting to request an undeclared dependency Provider<Set<$q>>.",
                20
            )
        }
        return (this.updateAdapter as l8.b_2).e(q)
    }

    override fun f(q: q_2): w8.a_2 {
        if (!(this.insertAdapter as Set<*>).contains(q)) {
            throw D_2(
                "Attempting to request an undeclared dependency Provider<$q>.",
                20
            )
        }
        return (this.updateAdapter as l8.b_2).f(q)
    }

    /**
     * Appends a (factory, class) pair. deleteAdapter must already hold an ArrayList, or the cast
     * throws.
     */
    fun registerComponentFactory(factory: d2.f_2, cls: Class<*>) {
        (this.deleteAdapter as ArrayList<Any>).add(Pair(factory, cls))
    }

    /**
     * Same as registerComponentFactory, but the pair goes into insertAdapter.
     */
    fun registerServiceFactory(factory: g2.a_2, cls: Class<*>) {
        (this.insertAdapter as ArrayList<Any>).add(Pair(factory, cls))
    }

    /** Takes every option that is set on [other]. */
    fun mergeFrom(other: PropertyDaoImpl) {
        // other wins whenever its option is set. If only other's "visible" flag is set, database
        // takes it and the other four keep their values.
        if ((other.database as BoolOption).isSet()) this.database = other.database as BoolOption
        if ((other.insertAdapter as BoolOption).isSet()) this.insertAdapter = other.insertAdapter as BoolOption
        if ((other.daoCache as BoolOption).isSet()) this.daoCache = other.daoCache as BoolOption
        if ((other.deleteAdapter as SizeOption).isSet()) this.deleteAdapter = other.deleteAdapter as SizeOption
        if ((other.updateAdapter as SizeOption).isSet()) this.updateAdapter = other.updateAdapter as SizeOption
    }

    /** Takes the options of [other] that are not set here. */
    fun fillMissingFrom(other: PropertyDaoImpl) {
        // Here this wins instead: an option set on both sides keeps ours. A copied option from
        // other may itself be unset.
        if (!(this.database as BoolOption).isSet()) this.database = other.database as BoolOption
        if (!(this.insertAdapter as BoolOption).isSet()) this.insertAdapter = other.insertAdapter as BoolOption
        if (!(this.daoCache as BoolOption).isSet()) this.daoCache = other.daoCache as BoolOption
        if (!(this.deleteAdapter as SizeOption).isSet()) this.deleteAdapter = other.deleteAdapter as SizeOption
        if (!(this.updateAdapter as SizeOption).isSet()) this.updateAdapter = other.updateAdapter as SizeOption
    }

    companion object {
        /** Lazily fetches the type converter registered on the database. */
        @JvmStatic
        fun getDao(container: PropertyDaoImpl): AnalyticsConverters {
            // Synchronized on the holder so concurrent binds fetch the converter once. Valid only
            // for kind 0, and a database without an AnalyticsConverters registered makes the
            // non-null cast throw.
            synchronized(container) {
                if (container.daoCache == null) {
                    val db: RoomDatabase = container.database as AnalyticsDatabase_Impl
                    container.daoCache = db.typeConverters.get(AnalyticsConverters::class.java) as AnalyticsConverters?
                }
                return container.daoCache as AnalyticsConverters
            }
        }

        @JvmStatic
        fun fromJson(json: JSONObject?): PropertyDaoImpl {
            val result = PropertyDaoImpl()
            // A null object returns the no-arg defaults unchanged.
            if (json == null) return result
            // Keys map to fields: visible to database, animate to insertAdapter, enabled to
            // daoCache, height to deleteAdapter and width to updateAdapter.
            result.database = JsonFlags.readFlag(json, "visible")
            result.insertAdapter = JsonFlags.readFlag(json, "animate")
            result.daoCache = JsonFlags.readFlag(json, "enabled")
            result.deleteAdapter = JsonSizes.readSize(json, "height")
            result.updateAdapter = JsonSizes.readSize(json, "width")
            return result
        }
    }

    override fun toString(): String {
        // Only kind 1 gets the font-request text; every other kind falls back to the inherited
        // default.
        if (this.kind != 1) return super.toString()

        val builder = StringBuilder()
        builder.append("FontRequest {mProviderAuthority: ")
        builder.append(this.database)
        builder.append(", mProviderPackage: ")
        builder.append(this.insertAdapter)
        builder.append(", mQuery: ")
        builder.append(this.daoCache)
        builder.append(", mCertificates:")
        // deleteAdapter must be a list of lists of byte arrays. Each inner list prints as [ "…" ],
        // with every array Base64-encoded using flag 0, which is DEFAULT.
        for (listInst in (this.deleteAdapter as List<List<ByteArray>>)) {
            builder.append(" [")
            for (element in listInst) {
                builder.append(" \"")
                builder.append(Base64.encodeToString(element as ByteArray, 0))
                builder.append("\"")
            }
            builder.append(" ]")
        }
        builder.append("}")
        builder.append("mCertificatesArray: ")
        builder.append(0)
        return builder.toString()
    }
}
