/*
 * Stand-in for the outside comparator: pairs the entities models of the old and the new
 * configuration as source and target, and finds the tables of the target that are new or whose
 * definition differs (fields, indexes, hash lists, nested tables), nested ones matched by name, and
 * the top-level tables of the source that the target no longer has.
 */
package com._1c.dmf.comparator;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.configuration.ConfigurationModel;
import com._1c.dmf.model.entities.Attribute;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.SeparatorInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Comparator of configuration models by their tables.
 */
public class ModelComparator implements IComparator {
    @Override
    public ChangesModel compare(final ConfigurationModel oldModel, final ConfigurationModel newModel) {
        EntitiesModel source = oldModel.getEntitiesModel();
        EntitiesModel target = newModel.getEntitiesModel();
        Set<Entity> changedEntities = new HashSet<>();
        for (Entity entity : target.getEntities()) {
            Entity oldEntity = source.getEntityByName(entity.getName());
            if (oldEntity == null) {
                changedEntities.add(entity);
            } else {
                addChanged(oldEntity, entity, changedEntities);
            }
        }
        for (Entity entity : source.getEntities()) {
            if (target.getEntityByName(entity.getName()) == null) {
                changedEntities.add(entity);
            }
        }
        return new ChangesModel(source, target, changedEntities);
    }

    /**
     * Adds the target table if its definition differs from the source one, then does the same for
     * its nested tables that the source table has too.
     */
    private void addChanged(final Entity source, final Entity target, final Set<Entity> changedEntities) {
        if (!describe(source).equals(describe(target))) {
            changedEntities.add(target);
        }
        for (Entity nested : target.getNestedEntities()) {
            source.getNestedEntities().stream()
                    .filter(oldNested -> oldNested.getName().equals(nested.getName()))
                    .findFirst()
                    .ifPresent(oldNested -> addChanged(oldNested, nested, changedEntities));
        }
    }

    /**
     * Describes a table's own definition: its fields, indexes, hash lists and the names of its
     * nested tables.
     */
    private List<List<String>> describe(final Entity entity) {
        return List.of(
                entity.getAttributes().stream()
                        .map(attribute -> attribute.getName() + " " + attribute.getTypes() + " " + attribute.isNullable())
                        .collect(Collectors.toList()),
                entity.getIndexes().stream()
                        .map(index -> index.getName() + " " + names(index.getAttributes()) + " " + index.isUnique()
                                + " " + index.isClustered() + " " + index.isKey())
                        .collect(Collectors.toList()),
                names(entity.getSeparators().stream().map(SeparatorInfo::getAttribute).collect(Collectors.toList())),
                names(entity.getIndependentSeparators().stream().map(SeparatorInfo::getAttribute)
                        .collect(Collectors.toList())),
                entity.getNestedEntities().stream().map(Entity::getName).collect(Collectors.toList()));
    }

    private List<String> names(final List<Attribute> attributes) {
        return attributes.stream().map(Attribute::getName).collect(Collectors.toList());
    }
}
