/*
 * Builds small BOM graphs with the FmmExample helpers and checks two services. The nesting check
 * must report a loop of BOMs that use each other's materials once, report nothing for a plain
 * chain, and must return when a replacement material leads into a loop elsewhere. The entry sync
 * must fill material ids only for the BOMs it is given. Each test uses its own number prefix (L,
 * C, R, S).
 */
package kd.mmc.fmm.mservice;

import static kd.mmc.fmm.mservice.example.FmmExample.bom;
import static kd.mmc.fmm.mservice.example.FmmExample.entries;
import static kd.mmc.fmm.mservice.example.FmmExample.load;
import static kd.mmc.fmm.mservice.example.FmmExample.material;
import static kd.mmc.fmm.mservice.example.FmmExample.object;
import static kd.mmc.fmm.mservice.example.FmmExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The BOM nesting check and the BOM entry sync.
 */
class BomServicesTest {

    /** A BOM whose material ids are already in step with its materials. */
    private static void syncedBom(String number, DynamicObject material, DynamicObject entryMaterial) {
        // Unlike FmmExample.bom, this fills materialid and entrymaterialid with the same objects
        // as material and entrymaterial. Since material() makes each material its own master, this
        // is the state syncBomEntry is expected to leave.
        save("pdm_mftbom", "number", number, "material", material, "materialid", material, "entry",
                entries(object("entry", "entrymaterial", entryMaterial, "entrymaterialid", entryMaterial)));
    }

    @Test
    void bomCheckFindsTwoBomsThatUseEachOther() {
        DynamicObject a = material("LA");
        DynamicObject b = material("LB");
        syncedBom("L-1", a, b);
        syncedBom("L-2", b, a);
        // L-1 holds LB, the material of L-2, and L-2 holds LA, the material of L-1, so both sit on
        // one loop.
        ArrayList<List> loops = new BOMNestingCheckServiceImpl().bomCheck(List.of("L-1", "L-2"));
        assertEquals(1, loops.size());
        // Rows are compared by number as a set, so the test does not fix the order within the
        // loop.
        assertEquals(Set.of("L-1", "L-2"), ((List<Map>) loops.get(0)).stream().map(row -> row.get("number"))
                .collect(Collectors.toSet()));
    }

    @Test
    void bomCheckFindsNoLoopInAChain() {
        DynamicObject a = material("CA");
        DynamicObject b = material("CB");
        syncedBom("C-1", a, b);
        syncedBom("C-2", b, material("CC"));
        // C-1 leads to C-2, whose entry CC has no BOM, so the walk ends without a loop.
        assertEquals(List.of(), new BOMNestingCheckServiceImpl().bomCheck(List.of("C-1", "C-2")));
    }

    @Test
    void bomCheckEndsWhenAReplacementsTreeHasALoopOfItsOwn() {
        DynamicObject main = material("RM");
        DynamicObject replacement = material("RR");
        DynamicObject x = material("RX");
        DynamicObject y = material("RY");
        syncedBom("R-1", main, material("RE"));
        syncedBom("R-2", replacement, x);
        syncedBom("R-3", x, y);
        syncedBom("R-4", y, x);
        // RR replaces RM, so R-1 reaches R-2 through the plan. R-3 and R-4 loop on RX and RY
        // without coming back to R-1, and no loop is expected.
        save("mpdm_replaceplan", "mainmaterentry", entries(object("mainmaterentry", "material", main)),
                "repmaterentry", entries(object("repmaterentry", "repmaterial", replacement)));
        // assertTimeoutPreemptively runs the call in another thread and fails after ten seconds,
        // so an endless walk fails the test instead of hanging it.
        assertEquals(List.of(), assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new BOMNestingCheckServiceImpl().bomCheck(List.of("R-1"))));
    }

    @Test
    void syncBomEntrySetsTheMasterIdsOfTheBomsInTheSet() {
        DynamicObject master = material("SM");
        DynamicObject entryMaster = material("SE");
        DynamicObject material = save("bd_material", "number", "S1", "masterid", master);
        DynamicObject entryMaterial = save("bd_material", "number", "S2", "masterid", entryMaster);
        Long synced = bom("S-1", material, entryMaterial);
        // This BOM has the same materials as S-1 but is left out of the set, so its materialid
        // must stay null.
        Long outside = bom("S-2", material, entryMaterial);
        new UpdateBomEntryDataServiceImpl().syncBomEntry("pdm_mftbom", Set.of(synced));
        DynamicObject bom = load("pdm_mftbom", synced);
        // The ids expected are those of the masters SM and SE, not those of S1 and S2 themselves.
        assertEquals(master.getPkValue(), bom.get("materialid_id"));
        assertEquals(entryMaster.getPkValue(), ((DynamicObjectCollection) bom.get("entry")).get(0).get("entrymaterialid_id"));
        assertNull(load("pdm_mftbom", outside).get("materialid"));
    }
}
